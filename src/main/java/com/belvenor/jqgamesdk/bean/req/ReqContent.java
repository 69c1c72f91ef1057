package com.belvenor.jqgamesdk.bean.req;

/**
 * Envelope of every request. Body classes hold String fields only: the signature reads each one.
 */
public class ReqContent<T> {
    private ReqHeader head;
    private T body;

    public void setHead(ReqHeader head) {
        this.head = head;
    }

    public void setBody(T body) {
        this.body = body;
    }
}
