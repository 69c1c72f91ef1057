/*
 * Password-change body for one uid; it stores the values as given, so any hashing happens before
 * construction.
 */
package com.belvenor.jqgamesdk.bean.req;

/**
 * Old and new password, each hashed.
 */
public class ReqModifyPwdBody {
    private String uid;
    private String oldPwd;
    private String newPwd;

    public ReqModifyPwdBody(String uid, String oldPwd, String newPwd) {
        this.uid = uid;
        this.oldPwd = oldPwd;
        this.newPwd = newPwd;
    }
}
