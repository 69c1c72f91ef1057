/*
 * Forgotten-password body: the account name and email, the same pair ForgetPwdModel.submitAccount
 * takes, set once.
 */
package com.belvenor.jqgamesdk.bean.req;

public class ReqSubmitAccountAndEmail {
    private String userName;
    private String email;

    public ReqSubmitAccountAndEmail(String userName, String email) {
        this.userName = userName;
        this.email = email;
    }
}
