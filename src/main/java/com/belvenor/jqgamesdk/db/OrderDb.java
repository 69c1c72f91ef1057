/*
 * SQLite store with one row per order id, holding uid, purchase data and signature. A single
 * helper is made lazily from SdkUtils.getContext(), and every static method works on its writable
 * database.
 */
package com.belvenor.jqgamesdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvenor.jqgamesdk.utils.SdkUtils;

/**
 * 内购订单表：Google已扣款、服务器尚未验证的订单，由GooglePayOrderCursor读取
 */
public class OrderDb extends SQLiteOpenHelper {
    private static final String TABLE = "google_pay_order";
    private static OrderDb instance;

    private OrderDb(Context context) {
        super(context, "jq_order.db", null, 1);
    }

    /**
     * Synchronized so two threads cannot each create a helper; SQLiteOpenHelper caches the opened
     * database, so later calls get the same one.
     */
    private static synchronized SQLiteDatabase database() {
        if (instance == null) {
            instance = new OrderDb(SdkUtils.getContext());
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (jq_order_id TEXT PRIMARY KEY, uid TEXT, purchase_data TEXT, signature TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void saveOrder(String uid, String jqOrderId, String purchaseData, String signature) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("jq_order_id", jqOrderId);
        values.put("purchase_data", purchaseData);
        values.put("signature", signature);
        // jq_order_id is the primary key and CONFLICT_REPLACE applies: saving order A for uid u1
        // and then again for u2 leaves one row, with u2.
        database().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void deleteOrder(String jqOrderId) {
        database().delete(TABLE, "jq_order_id = ?", new String[]{jqOrderId});
    }

    /**
     * All rows and all columns; the caller owns the cursor and must close it.
     */
    public static Cursor queryOrders() {
        return database().query(TABLE, null, null, null, null, null, null);
    }
}
