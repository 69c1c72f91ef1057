/*
 * Init body holding only the device model, set in the constructor.
 */
package com.belvenor.jqgamesdk.bean.req;

public class ReqInitBody {
    private String deviceModel;

    public ReqInitBody(String deviceModel) {
        this.deviceModel = deviceModel;
    }
}
