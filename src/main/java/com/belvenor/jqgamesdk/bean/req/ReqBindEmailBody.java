/*
 * Bind-email body: uid, email and code, all fixed by the constructor, since the class has no
 * setters.
 */
package com.belvenor.jqgamesdk.bean.req;

public class ReqBindEmailBody {
    private String uid;
    private String email;
    private String code;

    public ReqBindEmailBody(String uid, String email, String code) {
        this.uid = uid;
        this.email = email;
        this.code = code;
    }
}
