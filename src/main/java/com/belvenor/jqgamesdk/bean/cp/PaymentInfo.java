/*
 * A Parcelable holder for one payment's thirteen string fields, filled through setters after the
 * no-arg constructor and rebuilt from a Parcel by CREATOR. A Parcel carries values by position, so
 * writeToParcel and the Parcel constructor must list the fields in the same order. Swapping two
 * lines in only one of them silently swaps those fields on the receiving side.
 */
package com.belvenor.jqgamesdk.bean.cp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One payment as the game asks for it; handed to PayActivity as the extra "paymentInfo".
 */
public class PaymentInfo implements Parcelable {
    /**
     * The amount is text, not a number; whatever format the caller sets is carried unchanged.
     */
    private String orderAmount;
    private String subject;
    private String roleName;
    private String cpBillNo;
    private String uid;
    private String serverId;
    private String extraInfo;
    private String productCode;
    private String remark;
    private String roleLevel;
    private String roleId;
    private String partyName;
    private String serverName;

    public PaymentInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; a field added or moved must change both
     * methods the same way.
     */
    protected PaymentInfo(Parcel in) {
        orderAmount = in.readString();
        subject = in.readString();
        roleName = in.readString();
        cpBillNo = in.readString();
        uid = in.readString();
        serverId = in.readString();
        extraInfo = in.readString();
        productCode = in.readString();
        remark = in.readString();
        roleLevel = in.readString();
        roleId = in.readString();
        partyName = in.readString();
        serverName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so unset fields come back as null.
        dest.writeString(orderAmount);
        dest.writeString(subject);
        dest.writeString(roleName);
        dest.writeString(cpBillNo);
        dest.writeString(uid);
        dest.writeString(serverId);
        dest.writeString(extraInfo);
        dest.writeString(productCode);
        dest.writeString(remark);
        dest.writeString(roleLevel);
        dest.writeString(roleId);
        dest.writeString(partyName);
        dest.writeString(serverName);
    }

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

    /**
     * Parcelable requires this public static CREATOR; the platform looks it up by name when
     * unparcelling.
     */
    public static final Creator<PaymentInfo> CREATOR = new Creator<PaymentInfo>() {
        @Override
        public PaymentInfo createFromParcel(Parcel in) {
            return new PaymentInfo(in);
        }

        @Override
        public PaymentInfo[] newArray(int size) {
            return new PaymentInfo[size];
        }
    };

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getCpBillNo() {
        return cpBillNo;
    }

    public void setCpBillNo(String cpBillNo) {
        this.cpBillNo = cpBillNo;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * The last four fields have setters but no getters here; they still travel through the Parcel.
     */
    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
