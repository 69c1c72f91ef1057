/*
 * Keeps trying to verify purchases stored in OrderDb. queryRunnable reads every stored order and
 * sends each one that belongs to the current uid to the server. When the server accepts one, the
 * purchase is logged, its row is deleted, and it is consumed through a short-lived binding to the
 * billing service. Each run of queryRunnable ends with scheduleRetry, which posts the next run
 * with a longer delay. This keeps going even when no orders are left.
 */
package com.belvenor.jqgamesdk.pay.google;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.belvenor.jqgamesdk.bean.db.GooglePayOrderInfo;
import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.common.SdkFlow;
import com.belvenor.jqgamesdk.config.SdkConfig;
import com.belvenor.jqgamesdk.db.GooglePayOrderCursor;
import com.belvenor.jqgamesdk.db.OrderDb;
import com.belvenor.jqgamesdk.utils.Logger;
import com.belvenor.jqgamesdk.utils.RequestBuilder;
import com.belvenor.jqgamesdk.utils.RetrofitUtils;
import com.belvenor.jqgamesdk.utils.SdkUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

/**
 * Re-verifies purchases left in OrderDb on SdkFlow's worker handler with a growing delay. Each
 * instance keeps its own retry count.
 */
public class GooglePayRetry {
    private IInAppBillingService billingService;
    private ServiceConnection serviceConnection;
    private int retryCount = 0;//当前重试次数
    private long retryDelaySeconds = 1;//延迟时间 单位:秒
    private Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            // The cursor is closed in the finally block even if reading a row throws.
            GooglePayOrderCursor orderCursor = new GooglePayOrderCursor(OrderDb.queryOrders());
            try {
                orderCursor.moveToFirst();
                while (!orderCursor.isAfterLast()) {
                    GooglePayOrderInfo orderInfo = orderCursor.readOrderInfo();
                    // Only orders whose stored uid equals SdkConfig.uid are verified here.
                    if (orderInfo.getUid().equals(SdkConfig.uid)) {
                        verifyOrder(orderInfo);
                    }
                    orderCursor.moveToNext();
                }
            } finally {
                orderCursor.close();
            }
            // Rescheduled after every pass, whether or not any verification succeeded.
            scheduleRetry();
        }
    };

    private void verifyOrder(final GooglePayOrderInfo orderInfo) {
        Logger.log("$Msg", "try times:" + retryCount);
        final String purchaseData = orderInfo.getPurchaseData();
        String signture = orderInfo.getSignature();
        final String jqOrderId = orderInfo.getJqOrderId();
        // Takes the product id as the last "_"-separated part: "pack_coin_60" gives "60", and an
        // id with no underscore is used whole. This value is what gets passed to the tracking
        // calls.
        String[] s = orderInfo.getProductId().split("_");
        final String productId = s[s.length - 1];
        RetrofitUtils.getInstance().googlePayVerify(RequestBuilder.getInstance().googlePayVerifyJson(purchaseData, signture, jqOrderId), new Observer<ResultContent<JSONObject>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(ResultContent<JSONObject> content) {
                if ("00000".equals(content.getHead().getResponseCode())) {
                    SdkUtils.trackPurchaseEvent(productId, jqOrderId);
                    SdkUtils.logPurchase(productId);
                    OrderDb.deleteOrder(jqOrderId);
                    // The row is deleted before the consume is bound, so a failed consume is not
                    // retried from here.
                    consumePurchase(orderInfo.getPurchaseToken());
                }
            }

            // Errors are ignored; the order stays in OrderDb and is tried again on the next
            // scheduled pass.
            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void consumePurchase(final String purchaseToken) {
        // Each call replaces the shared serviceConnection field, then binds; the consume and the
        // unbind happen in the connect callback.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                billingService = IInAppBillingService.Stub.asInterface(iBinder);
                try {
                    // Uses the application context's package name, so no activity is needed; the
                    // response code is not checked.
                    billingService.consumePurchase(3, SdkUtils.getContext().getPackageName(), purchaseToken);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                unbindBillingService();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                billingService = null;
            }
        };
        bindBillingService();
    }

    public void scheduleRetry() {
        // The post-increment uses the old count, and the integer division makes each delay repeat
        // once: counts 0,1,2,3,4 give 2^0,2^0,2^1,2^1,2^2 times 10, which is 10, 10, 20, 20 and 40
        // seconds.
        retryDelaySeconds = (long) Math.pow(2, retryCount++ / 2) * 10;
        // Runs queryRunnable on SdkFlow's worker handler thread; postDelayed takes milliseconds,
        // so the delay in seconds is multiplied by 1000.
        SdkFlow.workerHandler.postDelayed(queryRunnable, retryDelaySeconds * 1000);
    }

    public void bindBillingService() {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        SdkUtils.getContext().bindService(intent, serviceConnection, SdkUtils.getContext().BIND_AUTO_CREATE);
    }

    public void unbindBillingService() {
        if (billingService != null) {
            SdkUtils.getContext().unbindService(serviceConnection);
        }
    }
}
