/*
 * Web payment body: the order fields of ReqAddOrderBody except isCoin and productCode, plus
 * userName and isApp, all Strings written through setters. Nothing is checked or converted here,
 * so amounts and flags go out as the caller's text, and any setter left uncalled leaves null.
 */
package com.belvenor.jqgamesdk.bean.req;

public class ReqWebPayBody {
    private String cpBillNo;
    private String extraInfo;
    private String isTest;
    private String orderAmount;
    private String orderPlatform;
    private String orderType;
    private String remark;
    private String roleName;
    private String serverId;
    private String subject;
    private String uid;
    /**
     * The account name travels alongside uid here, which the add-order body does not carry.
     */
    private String userName;
    /**
     * A String flag like isTest, not a boolean, so its exact text is what is sent.
     */
    private String isApp;

    public void setCpBillNo(String cpBillNo) {
        this.cpBillNo = cpBillNo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setIsTest(String isTest) {
        this.isTest = isTest;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setOrderPlatform(String orderPlatform) {
        this.orderPlatform = orderPlatform;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setIsApp(String isApp) {
        this.isApp = isApp;
    }
}
