package com.belvenor.jqgamesdk.bean.result;

/**
 * Envelope of every server answer: head with the response code, body with the call's fields.
 */
public class ResultContent<T> {
    private ResultHeader head;
    private T body;

    public ResultHeader getHead() {
        return head;
    }

    public T getBody() {
        return body;
    }
}
