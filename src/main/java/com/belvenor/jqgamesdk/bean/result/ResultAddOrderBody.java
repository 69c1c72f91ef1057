/*
 * Add-order answer with order id and product id; getters only, and nothing in the class assigns
 * them, so unfilled values stay null.
 */
package com.belvenor.jqgamesdk.bean.result;

public class ResultAddOrderBody {
    private String orderId;
    private String productId;

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }
}
