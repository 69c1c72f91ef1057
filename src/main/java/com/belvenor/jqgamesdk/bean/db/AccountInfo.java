/*
 * A holder of one saved account's six string fields, all set by the constructor; afterwards only
 * uid, token and phone can change.
 */
package com.belvenor.jqgamesdk.bean.db;

/**
 * The account saved after a login; account is the user name, pwd the hashed password.
 */
public class AccountInfo {
    private String uid;
    private String account;
    private String pwd;
    private String token;
    private String loginType;
    private String phone;

    /**
     * All six parameters are Strings, so arguments passed in the wrong order still compile.
     */
    public AccountInfo(String uid, String account, String pwd, String token, String loginType, String phone) {
        this.uid = uid;
        this.account = account;
        this.pwd = pwd;
        this.token = token;
        this.loginType = loginType;
        this.phone = phone;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccount() {
        return account;
    }

    public String getPwd() {
        return pwd;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLoginType() {
        return loginType;
    }

    /**
     * phone has a setter but no getter in this class.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }
}
