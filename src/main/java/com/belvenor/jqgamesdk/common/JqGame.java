/*
 * Public SDK facade: each call stores the game's callback in a static field, then hands the work
 * to SdkFlow in the same package. init also starts SdkUtils with the activity before opening the
 * init screen. logout and commitRoleInfo pass straight through with no callback, and the lifecycle
 * and result hooks do nothing.
 */
package com.belvenor.jqgamesdk.common;

import android.app.Activity;
import android.content.Intent;

import com.belvenor.jqgamesdk.bean.cp.LoginInfo;
import com.belvenor.jqgamesdk.bean.cp.PaymentInfo;
import com.belvenor.jqgamesdk.bean.cp.RoleInfo;
import com.belvenor.jqgamesdk.result.IResult;
import com.belvenor.jqgamesdk.result.OnExitListener;
import com.belvenor.jqgamesdk.utils.SdkUtils;

/**
 * Entry point the game calls. It keeps the game's callbacks, which SdkFlow reports to.
 */
public class JqGame {

    /**
     * Package-private so SdkFlow can read them; each is replaced on the next call of its method,
     * so only the latest listener is kept.
     */
    static OnExitListener sOnExitListener;
    static IResult<String> sIResultInit;
    static IResult<LoginInfo> sIResultLoginInfo;
    static IResult<String> sIResultPay;

    public static void init(Activity activity, IResult<String> result) {
        // Stored before SdkFlow starts, so a result reported at once still finds the callback.
        sIResultInit = result;
        SdkUtils.init(activity);
        SdkFlow.openInitActivity(activity);
    }

    public static void login(Activity activity, IResult<LoginInfo> result) {
        sIResultLoginInfo = result;
        SdkFlow.login(activity);
    }

    public static void logout() {
        SdkFlow.logout();
    }

    public static void exit(Activity activity, OnExitListener listener) {
        // Set before confirmExit, in the same order as the other callbacks.
        sOnExitListener = listener;
        SdkFlow.confirmExit(activity);
    }

    public static void pay(Activity activity, PaymentInfo paymentInfo, IResult<String> result) {
        sIResultPay = result;
        SdkFlow.pay(activity, paymentInfo);
    }

    public static void commitRoleInfo(RoleInfo roleInfo) {
        SdkFlow.uploadRoleInfo(roleInfo);
    }

    // The float ball follows the app's activities through InitActivity's lifecycle callbacks, so
    // the game's own lifecycle has nothing more to do here.
    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }
}
