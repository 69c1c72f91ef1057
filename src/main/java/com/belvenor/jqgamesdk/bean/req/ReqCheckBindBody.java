/*
 * Body holding a single uid, set once by the constructor.
 */
package com.belvenor.jqgamesdk.bean.req;

public class ReqCheckBindBody {
    private String uid;

    public ReqCheckBindBody(String uid) {
        this.uid = uid;
    }
}
