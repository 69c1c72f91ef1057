/*
 * Receives an account settings result code and a no-argument logout notice.
 */
package com.galdarel.sdk.listener;

/** OnSettingComplete: 1 成功, 2 关闭 */
public interface OnAccountManagerListener {
	void OnSettingComplete(int code);

	void OnLogout();
}
