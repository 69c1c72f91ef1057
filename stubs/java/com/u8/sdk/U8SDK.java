package com.u8.sdk;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the U8 host framework. It does the host's part for the plug-in: creates the user
 * and pay plug-ins with the game's Activity, holds the SDK params, forwards that Activity's
 * lifecycle to the callbacks the plug-in registers, and keeps every result it is given.
 */
public class U8SDK {

    public static final String USER_PLUGIN = "com.u8.sfrz.SfrzUser";
    public static final String PAY_PLUGIN = "com.u8.sfrz.SfrzPay";

    private static U8SDK instance;

    /** Each onResult as "code:msg", each onLoginResult JSON, and the number of logouts. */
    public final List<String> results = new ArrayList<>();
    public final List<String> loginResults = new ArrayList<>();
    public int logouts;

    private final List<ActivityCallbackAdapter> callbacks = new ArrayList<>();
    private Activity context;
    private SDKParams params;
    private U8UserAdapter user;
    private IPay pay;
    private boolean loginSDK;

    public static synchronized U8SDK getInstance() {
        if (instance == null) {
            instance = new U8SDK();
        }
        return instance;
    }

    public void init(Activity activity, SDKParams sdkParams) throws Exception {
        context = activity;
        params = sdkParams;
        user = (U8UserAdapter) Class.forName(USER_PLUGIN).getConstructor(Activity.class).newInstance(activity);
        pay = (IPay) Class.forName(PAY_PLUGIN).getConstructor(Activity.class).newInstance(activity);
    }

    public Activity getContext() {
        return context;
    }

    public SDKParams getSDKParams() {
        return params;
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        callbacks.add(callback);
    }

    /**
     * Results, login results and logouts are only recorded here, while the U8 framework passes
     * each on to the game's registered listeners.
     */
    public void onResult(int code, String msg) {
        results.add(code + ":" + msg);
    }

    public void onLoginResult(String result) {
        loginResults.add(result);
    }

    public void onLogout() {
        logouts++;
    }

    public void setIsLoginSDK(boolean isLogin) {
        loginSDK = isLogin;
    }

    public U8UserAdapter getUser() {
        return user;
    }

    public IPay getPay() {
        return pay;
    }

    public void onCreate() {
        for (ActivityCallbackAdapter c : new ArrayList<>(callbacks)) c.onCreate();
    }

    public void onStart() {
        for (ActivityCallbackAdapter c : new ArrayList<>(callbacks)) c.onStart();
    }

    public void onResume() {
        for (ActivityCallbackAdapter c : new ArrayList<>(callbacks)) c.onResume();
    }

    public void onPause() {
        for (ActivityCallbackAdapter c : new ArrayList<>(callbacks)) c.onPause();
    }

    public void onStop() {
        for (ActivityCallbackAdapter c : new ArrayList<>(callbacks)) c.onStop();
    }

    public void onRestart() {
        for (ActivityCallbackAdapter c : new ArrayList<>(callbacks)) c.onRestart();
    }

    public void onNewIntent(Intent intent) {
        for (ActivityCallbackAdapter c : new ArrayList<>(callbacks)) c.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityCallbackAdapter c : new ArrayList<>(callbacks)) c.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        for (ActivityCallbackAdapter c : new ArrayList<>(callbacks)) c.onBackPressed();
    }

    public void onDestroy() {
        for (ActivityCallbackAdapter c : new ArrayList<>(callbacks)) c.onDestroy();
    }
}
