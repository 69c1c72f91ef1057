/*
 * Answer head; responseCode is a String, so callers compare it as text, for example with equals.
 */
package com.belvenor.jqgamesdk.bean.result;

public class ResultHeader {
    private String responseCode;
    private String responseMsg;

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }
}
