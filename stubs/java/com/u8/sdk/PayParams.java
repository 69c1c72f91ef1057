/*
 * Unlike U8's PayParams, which is filled through setters, this stub takes its fields once, in the
 * constructor, and offers only getters.
 */
package com.u8.sdk;

/**
 * Stand-in for the U8 host framework: what a game gives for one purchase.
 */
public class PayParams {

    private int price;
    private int roleLevel;
    private String roleId;
    private String roleName;
    private String serverId;
    private String productId;
    private String productName;
    private String productDesc;
    private String orderID;

    public PayParams(int price, String productId, String productName, String productDesc,
                     String roleId, String roleName, int roleLevel, String serverId, String orderID) {
        this.price = price;
        this.productId = productId;
        this.productName = productName;
        this.productDesc = productDesc;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.orderID = orderID;
    }

    public int getPrice() {
        return price;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getOrderID() {
        return orderID;
    }
}
