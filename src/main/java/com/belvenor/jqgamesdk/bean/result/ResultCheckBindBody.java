/*
 * Bind status answer; the flags are primitive booleans, so a flag that is never filled reads as
 * false, meaning not bound.
 */
package com.belvenor.jqgamesdk.bean.result;

public class ResultCheckBindBody {
    private boolean bindEmail;
    private boolean bindFB;
    private String email;

    public boolean isBindEmail() {
        return bindEmail;
    }

    public boolean isBindFB() {
        return bindFB;
    }

    public String getEmail() {
        return email;
    }
}
