/*
 * Purchase-verify body: purchase data, signature and order id, the same three values OrderDb keeps
 * for each stored order.
 */
package com.belvenor.jqgamesdk.bean.req;

public class ReqGooglePayVerify {
    private String purchaseData;
    private String signature;
    private String orderId;

    public ReqGooglePayVerify(String purchaseData, String signature, String orderId) {
        this.purchaseData = purchaseData;
        this.signature = signature;
        this.orderId = orderId;
    }
}
