/*
 * Request body for creating an order: thirteen String fields, each written through its own setter
 * and never read back by the class. Flags and amounts such as isCoin, isTest and orderAmount
 * travel as text, so number or boolean formatting is up to the caller.
 */
package com.belvenor.jqgamesdk.bean.req;

public class ReqAddOrderBody {
    private String isCoin;
    private String orderPlatform;
    private String orderType;
    /**
     * Held as a String, so a value such as 0.99 is sent exactly as the caller wrote it, with no
     * rounding here.
     */
    private String orderAmount;
    private String isTest;
    private String subject;
    private String roleName;
    private String remark;
    private String cpBillNo;
    private String uid;
    private String serverId;
    private String extraInfo;
    private String productCode;

    /**
     * A setter that is never called leaves its field null.
     */
    public void setIsCoin(String isCoin) {
        this.isCoin = isCoin;
    }

    public void setOrderPlatform(String orderPlatform) {
        this.orderPlatform = orderPlatform;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setIsTest(String isTest) {
        this.isTest = isTest;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setCpBillNo(String cpBillNo) {
        this.cpBillNo = cpBillNo;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }
}
