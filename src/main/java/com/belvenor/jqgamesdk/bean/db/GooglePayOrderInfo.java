/*
 * A mutable row of ten strings for one purchase. It is built with the default constructor and
 * setters, so any field not set stays null. Every field, time and state included, is text; nothing
 * is parsed or checked here.
 */
package com.belvenor.jqgamesdk.bean.db;

/**
 * A Google Play purchase kept in the order table until the server has verified it.
 */
public class GooglePayOrderInfo {
    private String uid;
    private String jqOrderId;
    private String purchaseData;
    private String signature;
    private String googleOrderId;
    private String packageName;
    private String productId;
    /**
     * Time and state are strings, so a caller converting them must parse them itself.
     */
    private String purchaseTime;
    private String purchaseState;
    private String purchaseToken;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getJqOrderId() {
        return jqOrderId;
    }

    public void setJqOrderId(String jqOrderId) {
        this.jqOrderId = jqOrderId;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * googleOrderId, packageName, purchaseTime and purchaseState have setters but no getters in
     * this class.
     */
    public void setGoogleOrderId(String googleOrderId) {
        this.googleOrderId = googleOrderId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setPurchaseState(String purchaseState) {
        this.purchaseState = purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
