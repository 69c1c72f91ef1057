/*
 * Register body: the login body's user name, password and login type plus email and code, all set
 * through setters. An email the caller never sets stays null rather than empty.
 */
package com.belvenor.jqgamesdk.bean.req;

public class ReqRegisterBody {
    private String userName;
    private String pwd;
    private String email;
    private String loginType;
    private String code;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
