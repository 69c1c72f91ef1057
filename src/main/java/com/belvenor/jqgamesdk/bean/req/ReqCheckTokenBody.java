/*
 * Token-check body: just the uid, set once by the constructor.
 */
package com.belvenor.jqgamesdk.bean.req;

public class ReqCheckTokenBody {
    private String uid;

    public ReqCheckTokenBody(String uid) {
        this.uid = uid;
    }
}
