/*
 * Pay-check body holding just the uid, fixed by the constructor.
 */
package com.belvenor.jqgamesdk.bean.req;

public class ReqPayCheckBody {
    private String uid;

    public ReqPayCheckBody(String uid) {
        this.uid = uid;
    }
}
