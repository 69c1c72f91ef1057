/*
 * Facebook login body with the same four values FirstLoginModel.requestFusionLogin takes: user id,
 * app id, token and business token, fixed at construction.
 */
package com.belvenor.jqgamesdk.bean.req;

public class ReqFbLoginVerifyBody {
    private String userId;
    private String appId;
    private String token;
    private String businessToken;

    public ReqFbLoginVerifyBody(String userId, String appId, String token, String businessToken) {
        this.userId = userId;
        this.appId = appId;
        this.token = token;
        this.businessToken = businessToken;
    }
}
