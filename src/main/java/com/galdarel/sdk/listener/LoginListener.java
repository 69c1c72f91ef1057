/*
 * Reports login, logout and login-cancel outcomes to one listener as strings.
 */
package com.galdarel.sdk.listener;

/** 登录结果: "1" 成功, "-1" 失败 */
public interface LoginListener {
	void loginSuccessed(String code);

	void logoutSuccessed(String code);

	void logcancelSuccessed(String code);
}
