package com.u8.sdk;

/**
 * Stand-in for the U8 host framework: the user plug-in base class; what a plug-in does not
 * override does nothing.
 */
public abstract class U8UserAdapter {

    public void login() {
    }

    public void switchLogin() {
    }

    public void logout() {
    }

    public void exit() {
    }

    public abstract boolean isSupportMethod(String methodName);
}
