/*
 * Login body: user name, password and login type, each set through a setter; any left unset stays
 * null.
 */
package com.belvenor.jqgamesdk.bean.req;

public class ReqLoginBody {
    private String userName;
    private String pwd;
    private String loginType;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }
}
