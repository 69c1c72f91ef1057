/*
 * Login answer with uid, token and phone; unlike the Facebook answer, it has no user name or
 * password.
 */
package com.belvenor.jqgamesdk.bean.result;

public class ResultLoginBody {
    private String uid;
    private String token;
    private String phone;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getPhone() {
        return phone;
    }
}
