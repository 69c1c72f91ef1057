/*
 * Unbind body: uid and code only; unlike binding, it carries no email.
 */
package com.belvenor.jqgamesdk.bean.req;

public class ReqUnbindEmailBody {
    private String uid;
    private String code;

    public ReqUnbindEmailBody(String uid, String code) {
        this.uid = uid;
        this.code = code;
    }
}
