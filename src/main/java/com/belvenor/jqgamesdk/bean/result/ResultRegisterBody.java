/*
 * Register answer: the new account's uid and token, read through getters.
 */
package com.belvenor.jqgamesdk.bean.result;

public class ResultRegisterBody {
    private String uid;
    private String token;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
