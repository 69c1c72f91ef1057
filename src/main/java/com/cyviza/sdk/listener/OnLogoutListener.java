/*
 * Logout outcome: both success and failure carry an int code and a message.
 */
package com.cyviza.sdk.listener;

public interface OnLogoutListener {

    void onLogoutSuccess(int code, String msg);

    void onLogoutFailure(int code, String msg);
}
