/*
 * Login outcome: a LoginResult on success, an int code and message on failure.
 */
package com.cyviza.sdk.listener;

public interface OnLoginListener {

    void onLoginSuccess(LoginResult result);

    void onLoginFailure(int code, String msg);
}
