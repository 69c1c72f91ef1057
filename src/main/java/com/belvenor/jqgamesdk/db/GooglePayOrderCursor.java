/*
 * Wraps a database cursor and turns its current row into a GooglePayOrderInfo. It combines the
 * stored uid, order id, signature and raw purchase JSON with six fields parsed from that JSON.
 */
package com.belvenor.jqgamesdk.db;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.belvenor.jqgamesdk.bean.db.GooglePayOrderInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内购订单游标封装
 * 用于从数据库游标中读取和解析内购订单信息
 */
public class GooglePayOrderCursor extends CursorWrapper {

    public GooglePayOrderCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * 从游标读取内购订单信息
     * 包括本地参数和Google返回的数据
     */
    public GooglePayOrderInfo readOrderInfo() {
        // Reads the row the cursor is on, so the caller must first move the cursor onto a row.
        // Returns null when purchase_data is not valid JSON or lacks any of the six keys, since
        // getString throws JSONException for a missing key.
        try {
            // 获取本地存储的参数
            String uid = getString(getColumnIndex("uid"));
            String jqOrderId = getString(getColumnIndex("jq_order_id"));
            String purchaseData = getString(getColumnIndex("purchase_data"));
            String signature = getString(getColumnIndex("signature"));

            // 获取下单成功之后，google返回的参数
            JSONObject jsonObject = new JSONObject(purchaseData);
            String googleOrderId = jsonObject.getString("orderId");
            String packageName = jsonObject.getString("packageName");
            String productId = jsonObject.getString("productId");
            String purchaseTime = jsonObject.getString("purchaseTime");
            // getString also returns numeric values such as purchaseState or purchaseTime as text.
            String purchaseState = jsonObject.getString("purchaseState");
            String purchaseToken = jsonObject.getString("purchaseToken");

            // 根据拿出来的值，组装成一条完整的内购订单对象
            GooglePayOrderInfo orderInfo = new GooglePayOrderInfo();
            orderInfo.setUid(uid);
            orderInfo.setJqOrderId(jqOrderId);
            orderInfo.setPurchaseData(purchaseData);
            orderInfo.setSignature(signature);
            orderInfo.setGoogleOrderId(googleOrderId);
            orderInfo.setPackageName(packageName);
            orderInfo.setProductId(productId);
            orderInfo.setPurchaseTime(purchaseTime);
            orderInfo.setPurchaseState(purchaseState);
            orderInfo.setPurchaseToken(purchaseToken);
            return orderInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
