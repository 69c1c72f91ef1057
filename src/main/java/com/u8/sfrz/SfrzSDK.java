/*
 * Connects a union SDK manager to the U8 framework through one lazily created singleton that
 * handles initialization, login, account switching, logout, exit and payment. Initialization only
 * registers an activity callback; the manager is built and initialized when that callback's
 * onCreate runs, and from then on it receives the forwarded lifecycle events. A state enum shared
 * by every entry point gates the steps: login and switchAccount need an initialized SDK, and pay
 * needs a logged-in user. A login requested before init finishes is remembered in a flag and
 * replayed when init succeeds. Results go back to U8SDK as numbered result calls and as a JSON
 * login string.
 */
package com.u8.sfrz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.cyviza.sdk.UnionSDKManager;
import com.cyviza.sdk.listener.LoginResult;
import com.cyviza.sdk.listener.OnInitListener;
import com.cyviza.sdk.listener.OnLoginListener;
import com.cyviza.sdk.listener.OnLogoutListener;
import com.cyviza.sdk.listener.OnPaymentListener;
import com.cyviza.sdk.listener.PaymentResult;
import com.u8.sdk.ActivityCallbackAdapter;
import com.u8.sdk.PayParams;
import com.u8.sdk.SDKParams;
import com.u8.sdk.SDKTools;
import com.u8.sdk.U8SDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SfrzSDK {

    /**
     * Created on the first getInstance call, so SfrzPay and SfrzUser both work on this same
     * object.
     */
    private static SfrzSDK instance;

    private UnionSDKManager manager;

    /**
     * The declaration order matters because the code compares ordinals: login and switchAccount
     * need at least StateInited, and pay needs at least StateLogined.
     */
    enum SDKState {
        StateDefault, StateIniting, StateInited, StateLogin, StateLogined
    }

    private SDKState state = SDKState.StateDefault;

    private static final String TAG = "SfrzSDK";
    /**
     * Set when login or switchAccount arrives before init has succeeded; the init success listener
     * clears it and calls login once.
     */
    private boolean loginAfterInit = false;
    /**
     * Filled by parseSDKParams and copied into the login JSON as cpAppId.
     */
    private String appID;
    /**
     * Non-null once the activity callback is registered; initSDK uses it to tell a first
     * registration apart from a retry.
     */
    private ActivityCallbackAdapter callback;

    private SfrzSDK() {

    }

    public static SfrzSDK getInstance() {
        if (instance == null) {
            instance = new SfrzSDK();
        }
        return instance;
    }

    /**
     * 初始化SDK
     */
    public void initSDK(SDKParams sdkParams) {
        // The price table and appID are set before the callback is registered, so they are ready
        // before any login result is encoded or any payment is made.
        initTransMap();
        parseSDKParams(sdkParams);
        initSDK();
    }

    /**
     * Maps the integer price from PayParams to the float amount handed to the manager's pay; for
     * example, 98 becomes 16.99. A price with no entry yields null.
     */
    private Map<Integer, Float> transMap = new HashMap<>();

    /**
     * Each call to initSDK(SDKParams) puts the same eight keys again, so repeated calls overwrite
     * them and the table keeps eight entries; 30 and 25 both map to 4.99.
     */
    private void initTransMap() {
        transMap.put(6, 0.99f);
        transMap.put(30, 4.99f);
        transMap.put(98, 16.99f);
        transMap.put(198, 39.99f);
        transMap.put(298, 49.99f);
        transMap.put(598, 99.99f);
        transMap.put(25, 4.99f);
        transMap.put(68, 11.99f);
    }

    private void parseSDKParams(SDKParams params) {
        // The parameter is read as an int and then turned into a string for the login JSON.
        appID = String.valueOf(params.getInt("NK_APPID"));
    }

    /**
     * Registers lifecycle callbacks once. The manager is created when onCreate fires, so it stays
     * null until then and every later entry point checks it.
     */
    private void initSDK() {

        // Registered already: before onCreate, or while an init runs, that init is awaited.
        if (callback != null && (manager == null || state == SDKState.StateIniting)) return;
        // Moving to StateIniting here makes any further login or initSDK call hit the guard above
        // until a listener changes the state.
        state = SDKState.StateIniting;

        try {

            // After a failed init, onCreate's init runs once more.
            if (callback != null) {
                // Calling the stored onCreate directly creates the manager again, attaches fresh
                // init and logout listeners, and calls init and onCreate on the manager again.
                callback.onCreate();
                return;
            }
            // The assignment inside the argument stores the adapter in callback, which is what
            // later initSDK calls check.
            U8SDK.getInstance().setActivityCallback(callback = new ActivityCallbackAdapter() {
                @Override
                public void onCreate() {
                    super.onCreate();

                    //初始sdk
                    manager = UnionSDKManager.getInstance(U8SDK.getInstance().getContext());
                    // On success the state moves to StateInited and any deferred login runs; on
                    // failure it drops to StateDefault, so the next login goes through initSDK and
                    // retries.
                    manager.init(U8SDK.getInstance().getContext(), new OnInitListener() {
                        @Override
                        public void onSuccess() {
                            state = SDKState.StateInited;
                            U8SDK.getInstance().onResult(1, "sfrz sdk init success");

                            //初始化成功后，再登陆
                            if (loginAfterInit) {
                                loginAfterInit = false;
                                login();
                            }

                        }

                        @Override
                        public void onFailure(String msg) {
                            state = SDKState.StateDefault;
                            U8SDK.getInstance().onResult(2, "sfrz sdk init failed");
                        }
                    });
                    // Serves both logout and switchAccount: from StateLogined it goes back to
                    // StateInited and tells U8 of the logout, and from any other state it opens
                    // the exit confirmation instead.
                    manager.setLogoutListener(new OnLogoutListener() {
                        @Override
                        public void onLogoutSuccess(int code, String msg) {
                            Log.e(TAG, "退出成功");
                            if (state == SDKState.StateLogined) {
                                state = SDKState.StateInited;
                                U8SDK.getInstance().onLogout();
                            } else {
                                exitGame();
                            }
                        }

                        @Override
                        public void onLogoutFailure(int code, String msg) {
                            Log.e(TAG, "退出失败" + msg);
                        }
                    });

                    // Called after the listeners are attached, so the manager already has them in
                    // place when its own onCreate runs.
                    manager.onCreate();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // The manager stays null until onCreate has run, so each forwarded event
                    // before that is skipped.
                    if (manager != null) {
                        manager.onStart();
                    }
                }

                @Override
                public void onResume() {
                    super.onResume();
                    if (manager != null) {
                        manager.onResume();
                    }
                }

                @Override
                public void onPause() {
                    super.onPause();
                    if (manager != null) {
                        manager.onPause();
                    }
                }

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    super.onActivityResult(requestCode, resultCode, data);
                    if (manager != null) {
                        manager.onActivityResult(requestCode, resultCode, data);
                    }
                }

                @Override
                public void onNewIntent(Intent intent) {
                    super.onNewIntent(intent);
                    if (manager != null) {
                        manager.onNewIntent(intent);
                    }
                }

                @Override
                public void onStop() {
                    super.onStop();
                    if (manager != null) {
                        manager.onStop();
                    }
                }

                @Override
                public void onRestart() {
                    super.onRestart();
                    if (manager != null) {
                        manager.onRestart();
                    }
                }

                @Override
                public void onBackPressed() {
                    super.onBackPressed();
                    if (manager != null) {
                        manager.onBackPressed();
                    }
                    // After forwarding, every back press leads to exitGame, which shows a
                    // confirmation if the manager exists and otherwise ends the app at once.
                    exitGame();
                }

                @Override
                public void onDestroy() {
                    super.onDestroy();
                    if (manager != null) {
                        manager.onDestroy();
                        // With a manager present, destroy also exits the manager, finishes the
                        // activity and ends the process; without one, only the superclass handler
                        // runs.
                        manager.exit();
                        U8SDK.getInstance().getContext().finish();
                        System.exit(0);
                    }
                }
            });

        } catch (Exception e) {
            // This catches failures during registration and during the direct onCreate retry;
            // resetting to StateDefault lets the next login start init again.
            state = SDKState.StateDefault;
            e.printStackTrace();
            U8SDK.getInstance().onResult(2, "sfrz sdk init failed");
        }
    }

    /**
     * 登录
     */
    public void login() {

        // Before init completes, the login is deferred: the flag makes the init success listener
        // call login again.
        if (state.ordinal() < SDKState.StateInited.ordinal()) {
            loginAfterInit = true;
            initSDK();
            return;
        }

        if (!SDKTools.isNetworkAvailable(U8SDK.getInstance().getContext())) {
            U8SDK.getInstance().onResult(0, "The network now is unavailable");
            Log.e("The network now is unavailable", "The network now is unavailable");
            return;
        }

        if (manager == null) {
            Log.e(TAG, "manager为空");
            return;
        }

        try {
            // Setting StateLogin before calling the manager keeps pay rejected while login is in
            // progress, because StateLogin ranks below StateLogined.
            state = SDKState.StateLogin;

            //登陆
            manager.login(true, new OnLoginListener() {
                @Override
                public void onLoginSuccess(LoginResult loginResult) {
                    // Only this branch reaches StateLogined, which is the state pay requires.
                    state = SDKState.StateLogined;
                    U8SDK.getInstance().onResult(4, loginResult.uid);
                    U8SDK.getInstance().onLoginResult(encodeLoginResult(loginResult.uid, loginResult.sessionId, loginResult.username));
                    U8SDK.getInstance().setIsLoginSDK(true);
                }

                @Override
                public void onLoginFailure(int code, String msg) {
                    // Falling back to StateInited lets a later login attempt pass the init gate
                    // without running init again.
                    state = SDKState.StateInited;
                    U8SDK.getInstance().onResult(5, msg);
                }
            });

        } catch (Exception e) {
            state = SDKState.StateInited;
            U8SDK.getInstance().onResult(5, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 封装登陆结果的json为：userId、sessionId、userName、cpAppId
     */
    private String encodeLoginResult(String userId, String sessionId, String userName) {
        // org.json's put drops the key when the value is null, so a missing uid, sessionId or
        // username leaves that field out of the string.
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("userId", userId);
            resultJson.put("sessionId", sessionId);
            resultJson.put("userName", userName);
            resultJson.put("cpAppId", appID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultJson.toString();
    }

    /**
     * 切换账号
     */
    public void switchAccount() {

        // Before init, this takes the same path as login, so once init succeeds the deferred
        // action is a plain login, not a logout.
        if (state.ordinal() < SDKState.StateInited.ordinal()) {
            loginAfterInit = true;
            initSDK();
            return;
        }

        if (!SDKTools.isNetworkAvailable(U8SDK.getInstance().getContext())) {
            U8SDK.getInstance().onResult(0, "The network now is unavailable");
            return;
        }

        if (manager == null) {
            Log.e(TAG, "manager为空");
            return;
        }

        try {
            // No login is started here; the logout listener changes the state and reports the
            // logout to U8.
            manager.logout();
        } catch (Exception e) {
            state = SDKState.StateInited;
            e.printStackTrace();
            U8SDK.getInstance().onResult(9, "the user logout fail");
        }
    }

    /**
     * 登出
     */
    public void logout() {
        // No state check is made here, so calling this while not logged in reaches the listener's
        // else branch and opens the exit confirmation.
        if (manager == null) {
            Log.e(TAG, "manager为空");
            return;
        }
        manager.logout();
    }

    public void exitGame(){
        if (manager != null) {
            // The confirm button exits the manager, finishes the activity and ends the process;
            // the cancel button has no action, so the dialog simply closes.
            final AlertDialog.Builder builder = new AlertDialog.Builder(U8SDK.getInstance().getContext());
            builder.setTitle("退出游戏确认");
            builder.setMessage("");
            builder.setCancelable(true);
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    manager.exit();
                    U8SDK.getInstance().getContext().finish();
                    System.exit(0);
                }
            });
            builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }

            });
            builder.show();
        }else{
            // Without a manager there is no prompt: the activity finishes and the process exits at
            // once.
            U8SDK.getInstance().getContext().finish();
            System.exit(0);
        }
    }

    public void pay(PayParams params) {

        try {

            // Anything below StateLogined, including a login still in progress, is reported as not
            // logged in.
            if (state.ordinal() < SDKState.StateLogined.ordinal()) {
                U8SDK.getInstance().onResult(11, "the user now is not logined.");
                Log.e("the user now is not logined.", "the user now is not logined.");
                return;
            }

            if (!SDKTools.isNetworkAvailable(U8SDK.getInstance().getContext())) {
                U8SDK.getInstance().onResult(0, "The network now is unavailable");
                Log.e("The network now is unavailable", "The network now is unavailable");
                return;
            }

            if (manager == null) {
                Log.e(TAG, "manager为空");
                return;
            }

            int initPayMoney = params.getPrice();
            // For example, a price of 198 sends 39.99. A price missing from transMap makes get
            // return null, unboxing it throws, and the catch below reports the exception message.
            float realPayMoney = transMap.get(initPayMoney).floatValue();

            // The role level is turned into a string by concatenation because the manager's pay
            // takes it as a string.
            manager.pay(params.getRoleId(),
                    params.getRoleName(),
                    "" + params.getRoleLevel(),
                    realPayMoney,
                    params.getServerId(),
                    params.getProductName(),
                    params.getProductDesc(),
                    params.getOrderID(),
                    params.getProductId(),
                    new OnPaymentListener() {
                        @Override
                        public void onPaySuccess(PaymentResult paymentResult) {
                            Log.e(TAG, "支付成功");
                            U8SDK.getInstance().onResult(10, "支付成功");
                        }

                        @Override
                        public void onPayFailure(int code, String msg) {
                            Log.e(TAG, "支付失败" + msg);
                            U8SDK.getInstance().onResult(11, "支付失败");
                        }
                    });

        } catch (Exception e) {
            // Exceptions raised by the manager call itself are reported through this same numbered
            // result.
            U8SDK.getInstance().onResult(11, e.getMessage());
            e.printStackTrace();
        }
    }
}
