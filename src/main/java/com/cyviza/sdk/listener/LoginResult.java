/*
 * Public fields for a login outcome: uid, session id, username, login time.
 */
package com.cyviza.sdk.listener;

public class LoginResult {

    public String uid;

    public String sessionId;

    public String username;

    public long logintime;
}
