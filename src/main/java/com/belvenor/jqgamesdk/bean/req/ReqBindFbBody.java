/*
 * Facebook bind body: the Facebook user id and token, the business token and the uid, all set once
 * in the constructor.
 */
package com.belvenor.jqgamesdk.bean.req;

public class ReqBindFbBody {
    private String fbUserId;
    private String fbToken;
    private String businessToken;
    private String uid;

    public ReqBindFbBody(String fbUserId, String fbToken, String businessToken, String uid) {
        this.fbUserId = fbUserId;
        this.fbToken = fbToken;
        this.businessToken = businessToken;
        this.uid = uid;
    }
}
