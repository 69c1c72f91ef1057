package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Google Play's billing service (package com.android.vending, bound with the action
 * com.android.vending.billing.InAppBillingService.BIND). The buy screen it hands out answers
 * unpaid, as a user who cancels; only test code sets paid. A paid product stays owned until
 * consumed.
 */
public class BillingService extends IInAppBillingService.Stub {
    public static volatile boolean paid;
    /** Owned purchases: purchase token to product id. */
    public static final Map<String, String> owned = new ConcurrentHashMap<>();
    private final Context context;

    public BillingService(Context context) {
        this.context = context;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        if (owned.containsValue(sku)) {
            bundle.putInt("RESPONSE_CODE", 7);
            return bundle;
        }
        Intent buy = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("packageName", packageName).putExtra("productId", sku);
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }

    /** What the buy screen started with the buy intent answers. */
    public static Instrumentation.ActivityResult purchase(Intent buy) throws JSONException {
        if (!paid) {
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        }
        String token = UUID.randomUUID().toString();
        String sku = buy.getStringExtra("productId");
        owned.put(token, sku);
        String data = new JSONObject().put("orderId", "GPA." + token.substring(0, 8))
                .put("packageName", buy.getStringExtra("packageName")).put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", token).toString();
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", Integer.toHexString(data.hashCode())));
    }
}
