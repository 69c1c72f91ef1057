/*
 * Token-check answer holding one token, readable through its getter only.
 */
package com.belvenor.jqgamesdk.bean.result;

public class ResultCheckTokenBody {
    private String token;

    public String getToken() {
        return token;
    }
}
