/*
 * Runs one Google Play in-app purchase for a PayActivity. bindBillingService starts it: once the
 * billing service connects, addOrder asks the server for an order id and product id, and
 * launchPurchaseFlow opens the Play purchase screen. The activity passes the result back through
 * onActivityResult, which stores the purchase in OrderDb and sends it to the server to be checked.
 * If the server accepts it, the purchase is consumed, the stored order is deleted and the activity
 * is told the payment succeeded. If it rejects it or the request fails, a GooglePayRetry is
 * scheduled and the activity is told the payment failed.
 */
package com.belvenor.jqgamesdk.pay.google;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.belvenor.jqgamesdk.bean.cp.PaymentInfo;
import com.belvenor.jqgamesdk.bean.result.ResultAddOrderBody;
import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.db.OrderDb;
import com.belvenor.jqgamesdk.pay.PayActivity;
import com.belvenor.jqgamesdk.utils.Logger;
import com.belvenor.jqgamesdk.utils.RequestBuilder;
import com.belvenor.jqgamesdk.utils.RetrofitUtils;
import com.belvenor.jqgamesdk.utils.SdkUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayHelper {
    /**
     * Set when the service connects and cleared when it disconnects; launchPurchaseFlow and
     * consumePurchase call it without a null check, so they must only run while it is connected.
     */
    private IInAppBillingService billingService;
    private PayActivity payActivity;
    private PaymentInfo paymentInfo;
    /**
     * jqOrderId and productId are filled from the server's addOrder reply before
     * launchPurchaseFlow reads them; onActivityResult later saves and verifies under this same
     * jqOrderId.
     */
    private String jqOrderId;
    private String productId;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            billingService = IInAppBillingService.Stub.asInterface(iBinder);
            // The order is placed only after the binder is available, so launchPurchaseFlow can
            // use billingService as soon as the order comes back.
            addOrder();
            Logger.log("$Service", "mServiceInited:" + billingService);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            billingService = null;
        }
    };

    public GooglePayHelper(PayActivity payActivity, PaymentInfo paymentInfo) {
        this.payActivity = payActivity;
        this.paymentInfo = paymentInfo;
    }

    /**
     * Runs the consume call on a new thread, so the binder call does not run on the caller's
     * thread. If any of the six keys is missing, getString throws JSONException, which is caught
     * and printed, and no consume happens.
     */
    private void consumePurchase(final String purchaseData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int responseCode1;
                    JSONObject jo = new JSONObject(purchaseData);
                    String orderId = jo.getString("orderId");
                    String packageName = jo.getString("packageName");
                    String productId = jo.getString("productId");
                    String purchaseTime = jo.getString("purchaseTime");
                    String purchaseState = jo.getString("purchaseState");
                    String purchaseToken = jo.getString("purchaseToken");
                    // Billing API version 3; the purchase is identified only by its token, and the
                    // response code is logged but not checked.
                    responseCode1 = billingService.consumePurchase(3, payActivity.getPackageName(), purchaseToken);

                    Logger.log("$Msg", "Comsume responseCode1: " + responseCode1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    private void verifyPurchase(final String purchaseData, final String signture, final String jqOrderId) {
        RetrofitUtils.getInstance().googlePayVerify(RequestBuilder.getInstance().googlePayVerifyJson(purchaseData, signture, jqOrderId), new Observer<ResultContent<JSONObject>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(ResultContent<JSONObject> content) {
                // "00000" is the success code. Deleting the stored order stops GooglePayRetry from
                // verifying this purchase again.
                if ("00000".equals(content.getHead().getResponseCode())) {
                    consumePurchase(purchaseData);
                    OrderDb.deleteOrder(jqOrderId);
                    SdkUtils.trackPurchaseEvent(paymentInfo.getOrderAmount(), jqOrderId);
                    SdkUtils.logPurchase(paymentInfo.getOrderAmount());
                    payActivity.onPaySuccess();
                } else {
                    // The order saved in onActivityResult stays in OrderDb, so the new retry
                    // instance, whose count starts at zero, can verify it again later.
                    new GooglePayRetry().scheduleRetry();
                    payActivity.onPayFail(SdkUtils.getString(SdkUtils.getResourceId("pay_fail", "string")));
                }
            }

            @Override
            public void onError(Throwable throwable) {
                new GooglePayRetry().scheduleRetry();
                payActivity.onPayFail(SdkUtils.getString(SdkUtils.getResourceId("pay_error_please_check_network", "string")));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void launchPurchaseFlow() {
        try {
            Logger.log("$productId", "productId: " + productId);
            Logger.log("$productId", "jqOrderId: " + jqOrderId);
            Logger.log("$Service", "invokeGooglePay:" + billingService);
            String packageName = payActivity.getPackageName();
            // Asks for a buy intent with API 3, item type "inapp" and an empty developer payload;
            // any non-zero response code is only logged, and nothing is reported to the activity.
            Bundle buyIntentBundle = billingService.getBuyIntent(3, packageName, productId, "inapp", "");
            int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
            Logger.log("$Msg", "responseCode0: " + responseCode);
            if (responseCode == 0) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Must equal the constant in onActivityResult, or the result will be ignored
                // there.
                int REQUEST_CODE = 1001;
                // The three zeros are the flagsMask, flagsValues and extraFlags arguments of
                // startIntentSenderForResult.
                payActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, new Intent(),
                        Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();

        }
    }

    public void bindBillingService() {
        // Targets the Play Store billing service by action and package; BIND_AUTO_CREATE creates
        // the service if needed, and the connection callback then starts addOrder.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        payActivity.bindService(intent, serviceConnection, payActivity.BIND_AUTO_CREATE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int REQUEST_CODE = 1001;
        // The activity passes every result here; results with other request codes are ignored.
        if (REQUEST_CODE == requestCode) {
            // Defaults to 0, so a result with no RESPONSE_CODE extra is treated as a success if
            // resultCode is RESULT_OK.
            int responseCode1 = data.getIntExtra("RESPONSE_CODE", 0);
            if (resultCode == payActivity.RESULT_OK && responseCode1 == 0) {
                Logger.log("$Msg", "responseCode1" + responseCode1);
                String signtureData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String signture = data.getStringExtra("INAPP_DATA_SIGNATURE");
                Logger.log("$signture", "signtureData: " + signtureData);
                Logger.log("$signture", "signture: " + signture);
                // The purchase is saved before it is verified, so GooglePayRetry can still find it
                // if verification fails.
                OrderDb.saveOrder(paymentInfo.getUid(), jqOrderId, signtureData, signture);
                //验证购买信息
                verifyPurchase(signtureData, signture, jqOrderId);
            } else {
                // A cancelled or failed purchase closes the activity without calling onPayFail.
                payActivity.finish();
            }

        }
    }

    public void unbindBillingService() {
        // Unbinds only while connected; before onServiceConnected or after a disconnect,
        // billingService is null and nothing is unbound.
        if (billingService != null) {
            payActivity.unbindService(serviceConnection);
        }
    }

    //下单获取jqOrderId和商品id
    public void addOrder() {
        RetrofitUtils.getInstance().addOrder(RequestBuilder.getInstance().addOrderJson(paymentInfo), new Observer<ResultContent<ResultAddOrderBody>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(ResultContent<ResultAddOrderBody> content) {
                // On "00000" the purchase flow starts. "30027" gets the pay_fail text with the
                // code added. Every other code gets the pay_error text followed by that code, so
                // "40001" shows as the pay_error text plus "40001".
                switch (content.getHead().getResponseCode()) {
                    case "00000":
                        jqOrderId = content.getBody().getOrderId();
                        productId = content.getBody().getProductId();
                        launchPurchaseFlow();
                        break;
                    case "30027":
                        payActivity.onPayFail(SdkUtils.getString(SdkUtils.getResourceId("pay_fail", "string"))+"30027");
                        return;
                    default:
                        payActivity.onPayFail(SdkUtils.getString(SdkUtils.getResourceId("pay_error", "string")) + content.getHead().getResponseCode());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                payActivity.onPayFail(SdkUtils.getString(SdkUtils.getResourceId("pay_error_please_check_network", "string")));
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
