/*
 * Holds the email to send a code to and vt, both fixed by the constructor.
 */
package com.belvenor.jqgamesdk.bean.req;

/**
 * vt: 1 to bind, 2 to unbind.
 */
public class ReqSendVerificationCodeBody {
    private String email;
    private String vt;

    public ReqSendVerificationCodeBody(String email, String vt) {
        this.email = email;
        this.vt = vt;
    }
}
