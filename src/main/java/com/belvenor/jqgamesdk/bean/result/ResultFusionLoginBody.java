/*
 * Facebook login answer carrying every value FirstLoginModel.saveLogin takes except the login
 * type: uid, user name, password, token and phone.
 */
package com.belvenor.jqgamesdk.bean.result;

public class ResultFusionLoginBody {
    private String uid;
    private String userName;
    private String pwd;
    private String token;
    private String phone;

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getPwd() {
        return pwd;
    }

    public String getToken() {
        return token;
    }

    public String getPhone() {
        return phone;
    }
}
