/*
 * Sends game calls to a channel plugin that implements IUnionSDK. The plugin class is chosen by
 * the SFChannel meta-data in the app manifest and created by reflection. Login and payment also go
 * through the union server. A channel login is sent back to the server for checking before the
 * game's listener hears of it, and a payment first creates a server order, whose id the plugin
 * then uses. All state is static and shared by every caller. The game Activity is replaced on each
 * getInstance call, appid is filled only by init, and userId is set by a confirmed login and read
 * by pay and logout.
 */
package com.cyviza.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.cyviza.sdk.listener.LoginResult;
import com.cyviza.sdk.listener.OnExitListener;
import com.cyviza.sdk.listener.OnInitListener;
import com.cyviza.sdk.listener.OnLoginListener;
import com.cyviza.sdk.listener.OnLogoutListener;
import com.cyviza.sdk.listener.OnPaymentListener;
import com.cyviza.sdk.utils.SFLog;
import com.cyviza.sdk.utils.TrackingIOReporter;
import com.cyviza.sdk.web.GetDataImpl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionSDKManager implements IUnionSDK {

    private static UnionSDKManager instance;

    /**
     * The plugin that initPlugin loaded. It is null when loading failed, and then every forwarding
     * method below skips the plugin call.
     */
    private static IUnionSDK channel_sdk;

    /**
     * Every getInstance call with a non-null context overwrites this, so plugin loading, tracking
     * and network helpers use the latest Activity. The cast throws ClassCastException for a
     * context that is not an Activity.
     */
    private static Activity mContext;

    private static String channel_name;

    private static final String DEFAULT_CHANNEL="sfrz";

    /**
     * Holds the server-confirmed uid after a login reply with code 1, and logout clears it. Logout
     * and pay return without doing anything while it is null.
     */
    private static String userId;

    /**
     * Holds the decimal text of the NK_APPID meta-data integer, set during init. It is null before
     * init, and a missing key gives "0" because Bundle.getInt returns 0.
     */
    private static String appid;

    /**
     * Only the first call builds the singleton and loads the plugin, and later calls only swap
     * mContext. A call off the main thread is logged and still goes ahead.
     */
    public static synchronized UnionSDKManager getInstance(Context context) {
        SFLog.msg("get instance");

        if (Looper.myLooper() != Looper.getMainLooper()) {
            // 不在主线程中调用时仅记录日志
            SFLog.msg("实例化失败，未在主线程调用");
        }
        if (instance == null) {
            instance = new UnionSDKManager(context);
        }

        if (context != null) {
            mContext = (Activity) context;
        }

        return instance;

    }
    public static String getAppid(){
        return appid;
    }

    /**
     * Stores the Activity before initPlugin, because initPlugin reads the manifest through
     * mContext.
     */
    private UnionSDKManager(Context context) {
        mContext = (Activity) context;
        initPlugin();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void initPlugin() {
        SFLog.msg("SDK Plugin: initialize...");

        try {
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) channel_name = appInfo.metaData.getString("SFChannel");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            SFLog.msg(3, "NOT FOUND Plugin setting");
        } finally {
            // This runs in finally, so a missing meta-data bundle, a missing or empty SFChannel
            // value, or a failed lookup all fall back to the default channel.
            if (channel_name == null || channel_name.equals("")) {
                channel_name = DEFAULT_CHANNEL;
            }
        }
        // The channel name picks the class. For example, "sfrz" gives
        // com.cyviza.sdk.sfrz.UnionSDK, which needs a public no-argument constructor. If loading
        // fails, channel_sdk stays null.
        String pluginClassName = "com.cyviza.sdk."+ channel_name +".UnionSDK";

        SFLog.msg("SDK Plugin: " + pluginClassName);

        try {
            Class cls = Class.forName(pluginClassName);
            channel_sdk = (IUnionSDK) cls.newInstance();

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            SFLog.msg(4, "SDK Plugin: ClassNotFoundException");
        } catch (InstantiationException e) {
            e.printStackTrace();
            SFLog.msg(4, "SDK Plugin: InstantiationException");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            SFLog.msg(4, "SDK Plugin: IllegalAccessException");
        }
        SFLog.msg("SDK Plugin: initialize... DONE! ");
    }

    /**
     * Reads the app id from manifest meta-data. If the lookup fails, the exception is printed and
     * appid keeps its previous value.
     */
    private  void  readAppID(Context context){

        PackageManager pm = context.getPackageManager();

        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle!=null) appid=bundle.getInt("NK_APPID")+"";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void init(Context context, OnInitListener listener) {
        // Reads appid first. Install and start-up are reported to tracking even when no plugin
        // loaded.
        readAppID(context);

        if (channel_sdk != null) {
            channel_sdk.init(context, listener);
        }

        TrackingIOReporter.getInstance(mContext).reportInstall();

        TrackingIOReporter.getInstance(mContext).reportStartUp();
    }

    @Override
    public void login(boolean isHidden,final OnLoginListener listener) {
        if (channel_sdk != null) {
            SFLog.msg("login...");
            SFLog.msg(channel_sdk.toString());

            // Wraps the game's listener. A channel failure goes straight through, but a channel
            // success reaches the game only after the union server confirms it.
            channel_sdk.login(isHidden,new OnLoginListener() {

                @Override
                public void onLoginSuccess(LoginResult result) {
                    SFLog.msg("onLoginSuccess: " + result.username);

                    // 结果未被使用，所有渠道都会向服务端校验
                    channel_name.contentEquals(DEFAULT_CHANNEL);

                    // doInBackground makes the network call off the main thread. onPostExecute
                    // runs on the main thread, so the game's listener is called there.
                    AsyncTask<LoginResult, Void, String> task = new AsyncTask<LoginResult, Void, String>() {
                        private LoginResult mRet = null;
                        @Override
                        protected String doInBackground(LoginResult... params) {
                            mRet = params[0];
                            String pstr = null;
                            try {
                                // Only the session token is URL-encoded. For example, sessionId
                                // "a+b", uid "7", appid "42" and channel "sfrz" give
                                // "uid=7&token=a%2Bb&appid=42&channel=sfrz". If encoding throws,
                                // pstr stays null and is still passed to login.
                                pstr = String.format("uid=%s&token=%s&appid=%s&channel=%s",mRet.uid, URLEncoder.encode(mRet.sessionId,"UTF-8"), appid, channel_name);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            return GetDataImpl.getInstance(mContext).login("https://api.union-sdk.example/unionapi.php?ac=login", pstr);
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            SFLog.msg("onPostExecute:"+result);

                            int code = 0;
                            String msg = "";

                            try {
                                JSONObject json = new JSONObject(result);
                                JSONObject data = null;

                                // A missing or null code becomes -1. getString and getJSONObject
                                // throw if message or data is absent, and that ends in the -12
                                // branch.
                                if (json.isNull("code"))
                                    code = -1;
                                else
                                    code = json.getInt("code");
                                msg = json.getString("message");
                                data = json.getJSONObject("data");

                                // On success the server's uid, logintime and token overwrite the
                                // channel's values, so the game gets the server identity in the
                                // same LoginResult object.
                                if (code == 1 && data != null) {
                                    mRet.uid = data.getString("uid");
                                    mRet.logintime = Long.parseLong(data.getString("logintime"));
                                    mRet.sessionId = data.getString("token");
                                } else {
                                    // For example, {"code":0,"message":"bad token","data":{}}
                                    // gives onLoginFailure(-11, "bad token"), so the server
                                    // message reaches the game.
                                    code = -11;
                                    SFLog.msg("prefix error: " + code + "  " + msg);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                SFLog.msg("JSONObject error:" + e.getMessage());
                                // msg keeps whatever was read before the exception. It is empty if
                                // parsing failed before message was read.
                                code = -12;
                            }

                            if (code == 1) {
                                // This is the only place userId is set, and pay and logout depend
                                // on it.
                                userId = mRet.uid;
                                listener.onLoginSuccess(mRet);
                            } else {
                                SFLog.msg("code:"+code+",msg:"+msg);
                                listener.onLoginFailure(code, msg);
                            }
                        }

                    };

                    task.execute(result);

                    // Runs right after the task starts, so tracking gets the channel uid before
                    // the server has answered.
                    TrackingIOReporter.getInstance(mContext).reportLogin(result.uid);
                }
                @Override
                public void onLoginFailure(int code, String msg) {
                    // A null channel message is replaced by a fixed network-error text before it
                    // is logged and passed on.
                    if (msg == null) msg = "网络异常";
                    SFLog.msg(msg);

                    listener.onLoginFailure(code, msg);
                }
            });
        }
    }

    @Override
    public void setLogoutListener(OnLogoutListener listener) {
        if (channel_sdk != null) {
            channel_sdk.setLogoutListener(listener);
        }
    }

    @Override
    public void logout() {
        if (channel_sdk != null) {
            // Logout reaches the plugin only after a confirmed login. Clearing userId makes a
            // second call do nothing and blocks pay until the next login.
            if (userId != null) {
                SFLog.msg("logout...");
                channel_sdk.logout();
                userId = null;
            }
        }
    }

    @Override
    public void pay(final String roleid, final String rolename ,final String rolelevel, final float money, final String serverid, final String productName, final String productDesc, final String orderId, final String attach, final OnPaymentListener listener) {
        if (channel_sdk != null) {
            // Without a confirmed login, pay returns and the listener is never called.
            if (userId != null) {
                SFLog.msg("pay...");
                // 结果未被使用，所有渠道都会先向服务端下单
                channel_name.contentEquals(DEFAULT_CHANNEL);
                AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

                    @Override
                    protected String doInBackground(Void... params) {
                        String pstr="";
                        try {
                            // attach and productName are URL-encoded. money is written with
                            // float-to-string, so 6f becomes "6.0". sdkversion is fixed at 5.3 and
                            // ostype at android.
                            pstr = String.format("uid=%s&charId=%s&callbackInfo=%s&serverId=%s&cporderid=%s&sdkversion=%s&ostype=android&productname=%s&appid=%s&money=%s&channel=%s",userId,roleid, URLEncoder.encode(attach,"UTF-8"),serverid,orderId, "5.3",URLEncoder.encode(productName,"UTF-8"),appid,money+"", channel_name);

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        return GetDataImpl.getInstance(mContext).pay("https://api.union-sdk.example/unionapi.php?ac=pay_order", pstr);
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        SFLog.msg("Payment start："+result);
                        JSONObject json;
                        // -99 is the only failure code this method reports. A missing code field
                        // becomes -1 and is then turned into -99 by the else branch below.
                        int code = -99;
                        String msg = "";
                        String orderid = "";
                        String callbackInfo="";
                        try {
                            json = new JSONObject(result);
                            JSONObject data = null;

                            if (json.isNull("code"))
                                code = -1;
                            else
                                code = json.getInt("code");
                            msg = json.getString("message");
                            data = json.getJSONObject("data");
                            System.out.println(data.getString("orderid"));
                            if (code == 1 && !data.isNull("orderid")) {
                                orderid = data.getString("orderid");
                                callbackInfo=data.getString("callbackInfo");
                            } else {
                                System.out.println("channel error: " + code + "  " + msg);
                                // A rejected order, or one without an orderid, becomes -99 and
                                // goes to onPayFailure with the server message; so does a reply
                                // missing a field.
                                code = -99;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            code = -99;
                        }

                        // After the server accepts, the plugin is paid with the server's orderid
                        // and callbackInfo in place of the game's orderId and attach, and gets the
                        // game's listener.
                        if (code == 1)
                            channel_sdk.pay(roleid, rolename, rolelevel, money, serverid, productName, productDesc, orderid, callbackInfo ,listener);
                        else
                            listener.onPayFailure(code, msg);
                    }
                };

                task.execute();
                // Tracking records the amount when the request starts, before the server replies.
                TrackingIOReporter.getInstance(mContext).reportPayment(userId, money + "");
            }
        }
    }

    @Override
    public void submitRoleInfo(String roleId, String roleName,
                               String roleLevel, String serverId, String serverName,
                               String vipLevel, String partyName,String roleCreateTime,
                               String roleUpgradeTime) {
        SFLog.msg("updateGameRoleData...");
        if (channel_sdk != null) {
            channel_sdk.submitRoleInfo(roleId, roleName, roleLevel, serverId, serverName, vipLevel, partyName,roleCreateTime,roleUpgradeTime);
        }
    }
    /**
     * True when the manifest named no channel, an empty one, or the default name.
     */
    public Boolean IsDEFAULT_CHANNEL (){
        return channel_name.equals(DEFAULT_CHANNEL);
    }

    /**
     * This and each lifecycle callback below only forward to the plugin, and only when it loaded.
     */
    @Override
    public void onCreate() {
        if (channel_sdk != null) {
            channel_sdk.onCreate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (channel_sdk != null) {
            channel_sdk.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (channel_sdk != null) {
            channel_sdk.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        if (channel_sdk != null) {
            channel_sdk.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (channel_sdk != null) {
            channel_sdk.onDestroy();
        }
    }

    @Override
    public void onStop() {
        if (channel_sdk != null) {
            channel_sdk.onStop();
        }
    }
    @Override
    public void onStart() {
        if (channel_sdk != null) {
            channel_sdk.onStart();
        }
    }

    @Override
    public void onResume() {
        if (channel_sdk != null) {
            channel_sdk.onResume();
        }
    }

    @Override
    public void onRestart() {
        if (channel_sdk != null) {
            channel_sdk.onRestart();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (channel_sdk != null) {
            channel_sdk.onNewIntent(intent);
        }
    }

    @Override
    public void onBackPressed() {
        if (channel_sdk != null) {
            channel_sdk.onBackPressed();
        }
    }


    /**
     * Passes null as the listener to the plugin's exit.
     */
    public void exit() {
        exit(null);
    }

    @Override
    public void exit(OnExitListener listener) {
        if (channel_sdk != null) {
            channel_sdk.exit(listener);
        }
    }
    /**
     * The body is empty, so permission results are not forwarded to the plugin.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
