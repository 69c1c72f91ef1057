/*
 * Reports app install, startup, registration, login and payment events to the statistics address
 * in Constants. Each report method starts an AsyncTask whose background step builds a query string
 * from the private device and app getters and hands it, with the URL, to GetDataImpl. Its
 * onPostExecute step parses the response as JSON and treats a status of 0 as success. Only the
 * install report keeps state: a shared preferences flag that stops it from being sent again once
 * the server has accepted it. getInstance supplies the one shared reporter.
 */
package com.cyviza.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.cyviza.sdk.web.GetDataImpl;

import java.net.URLEncoder;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计接口<br/>
 */
public class TrackingIOReporter {


    /**
     * The application context, used by every getter for preferences, package metadata and system
     * services.
     */
    private Context mContext;
    /**
     * The singleton keeps the application context of the first Activity it was given. Later
     * getInstance arguments are ignored.
     */
    private static TrackingIOReporter instance;

    public static TrackingIOReporter getInstance(Activity context) {
        if (instance == null) {
            instance = new TrackingIOReporter(context);
        }
        return instance;
    }

    private TrackingIOReporter(Activity context) {
        // Keeping the application context means the static singleton holds no reference to the
        // Activity itself.
        mContext = context.getApplicationContext();
    }

    /**
     * 应用安装
     */
    public void reportInstall() {
        // The flag lives in the private "TrackingIO" preferences file under the key "install"; "1"
        // means an earlier report was accepted, so the method returns before starting any request.
        final String FILE = "TrackingIO";
        SharedPreferences preferences = mContext.getSharedPreferences(FILE,
                Context.MODE_PRIVATE);
        String install = preferences.getString("install", "");
        if (install.equals("1")) {
            // 只发一次
            return;
        }
        // The request runs in doInBackground, and the preferences update runs in onPostExecute on
        // the main thread, using the preferences object captured from this method.
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String param = null;
                // Keys follow a fixed order. Only the manufacturer is URL-encoded as UTF-8; every
                // other value is inserted as its getter returns it, so the campaign id is
                // "_default_", idfa and idfv are empty and _ryos is "android".
                try {
                    // ac=install&appid=myapp&_deviceid=1234&_campaignid=myapp-ios&_idfa="11111"&_idfv=abc&_manufacturer=Apple&_ryosversion=3.0.3.19&_ryos=android

                    param = String.format(
                            "ac=install&appid=%s&_deviceid=%s&_campaignid=%s&_idfa=%s&_idfv=%s&_manufacturer=%s&_ryos=%s&_ryosversion=%s",
                            getAppID(), getDeviceID(), getCampaignID(),
                            getIDFA(), getIDFV(), URLEncoder.encode(getManufacturer(), "UTF-8"), getRyos(),
                            getRyosVersion());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The string that GetDataImpl's login returns for the statistics URL and query
                // becomes the argument of onPostExecute.
                String result = GetDataImpl.getInstance(mContext).login(
                        Constants.TACKINGIO_REPORT_URL, param);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                SFLog.msg("onPostExecute:" + result);
                try {
                    // A missing or JSON-null "status" leaves code at -1, which is logged as
                    // failure; unparsable text throws JSONException, which is printed, and the
                    // flag stays unset.
                    JSONObject obj = new JSONObject(result);
                    int code = -1;
                    if (!obj.isNull("status")) {
                        code = obj.getInt("status");
                    }
                    if (code == 0) {
                        SFLog.msg("code:" + code + ",reportInstall 成功");
                        // Writing "1" only on status 0 means a rejected report is sent again on
                        // the next call; commit writes synchronously on the main thread.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("install", "1");
                        editor.commit();
                    } else {
                        SFLog.msg("code:" + code + ",reportInstall 失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute("reportInstall");

    }

    /**
     * 应用启动
     */
    public void reportStartUp() {
        // Unlike install, startup is sent on every call, and its outcome is only logged.
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String param = null;
                // Device type and time zone are URL-encoded, so "GMT+08:00" is sent as
                // "GMT%2B08%3A00"; _op is the SIM operator code, _network comes from getNetwork,
                // and _os is "android".
                try {
                    // ac=startup&appid=myapp&_deviceid=1234&_campaignid=myapp-ios&_idfa=%22111%22&_idfv=abc&_devicetype=ipad&_tz=%22GMT+08:00%22&_os=ryos3.0.1.3&_op=中国移动&_network=wifi&_resolution=1920x1080

                    param = String
                            .format("ac=startup&appid=%s&_deviceid=%s&_campaignid=%s&_idfa=%s&_idfv=%s&_devicetype=%s&_tz=%s&_os=%s&_op=%s&_network=%s&_resolution=%s",
                                    getAppID(), getDeviceID(), getCampaignID(),
                                    getIDFA(), getIDFV(), URLEncoder.encode(getDeviceType(), "UTF-8"),
                                    URLEncoder.encode(getTZ(), "UTF-8"), getOS(), getOP(), getNetwork(),
                                    getResolution());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String result = GetDataImpl.getInstance(mContext).login(
                        Constants.TACKINGIO_REPORT_URL, param);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                SFLog.msg("onPostExecute:" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    int code = -1;
                    if (!obj.isNull("status")) {
                        code = obj.getInt("status");
                    }
                    if (code == 0) {
                        SFLog.msg("code:" + code + ",reportStartUp 成功");
                    } else {
                        SFLog.msg("code:" + code + ",reportStartUp 失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute("reportStartUp");
    }

    /**
     * 注册
     */
    public void reportRegister(String who) {
        // The action and who travel through execute, so param[0] is "register" and param[1] is
        // who, giving ac=register&...&who=<who>; who is inserted without URL encoding.
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... param) {
                String params = null;
                try {
                    params = String
                            .format("ac=%s&appid=%s&_deviceid=%s&_campaignid=%s&_idfa=%s&_idfv=%s&who=%s",
                                    param[0], getAppID(), getDeviceID(),
                                    getCampaignID(), getIDFA(), getIDFV(),
                                    param[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String result = GetDataImpl.getInstance(mContext).login(
                        Constants.TACKINGIO_REPORT_URL, params);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                SFLog.msg("onPostExecute:" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    int code = -1;
                    if (!obj.isNull("status")) {
                        code = obj.getInt("status");
                    }
                    if (code == 0) {
                        SFLog.msg("code:" + code + ",register 成功");
                    } else {
                        SFLog.msg("code:" + code + ",register 失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute("register", who);
    }

    /**
     * 登录
     */
    public void reportLogin(String who) {
        // Same request shape as reportRegister, with the action "loggedin"; the outcome is only
        // logged.
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... param) {
                String params = null;
                try {
                    params = String
                            .format("ac=%s&appid=%s&_deviceid=%s&_campaignid=%s&_idfa=%s&_idfv=%s&who=%s",
                                    param[0], getAppID(), getDeviceID(),
                                    getCampaignID(), getIDFA(), getIDFV(),
                                    param[1]);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                String result = GetDataImpl.getInstance(mContext).login(
                        Constants.TACKINGIO_REPORT_URL, params);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                SFLog.msg("onPostExecute:" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    int code = -1;
                    if (!obj.isNull("status")) {
                        code = obj.getInt("status");
                    }
                    if (code == 0) {
                        SFLog.msg("code:" + code + ",loggedin 成功");
                    } else {
                        SFLog.msg("code:" + code + ",loggedin 失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute("loggedin", who);
    }

    /**
     * 支付
     */
    public void reportPayment(String who, String money) {
        // execute passes three values: param[0] "payment", param[1] who and param[2] money, which
        // fill the who and money fields unencoded.
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... param) {
                String params = null;
                try {
                    params = String
                            .format("ac=%s&appid=%s&_deviceid=%s&_campaignid=%s&_idfa=%s&_idfv=%s&who=%s&money=%s",
                                    param[0], getAppID(), getDeviceID(),
                                    getCampaignID(), getIDFA(), getIDFV(),
                                    param[1], param[2]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String result = GetDataImpl.getInstance(mContext).login(
                        Constants.TACKINGIO_REPORT_URL, params);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                SFLog.msg("onPostExecute:" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    int code = -1;
                    if (!obj.isNull("status")) {
                        code = obj.getInt("status");
                    }
                    if (code == 0) {
                        SFLog.msg("code:" + code + ",payment 成功");
                    } else {
                        SFLog.msg("code:" + code + ",payment 失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute("payment", who, money);
    }

    private String getDeviceType() {
        // A model name containing spaces is sent with each space turned into a plus sign by the
        // URL encoding in reportStartUp.
        return Build.MODEL;
    }

    private String getAppID() {
        String appId = "";
        PackageManager pm = mContext.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            if (bundle != null) {
                // Reads the integer meta-data SF_APPID from the manifest. A missing key makes
                // Bundle.getInt return 0, so "0" is sent, while an app with no meta-data at all
                // sends an empty id.
                appId = "" + bundle.getInt("SF_APPID");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appId;
    }

    private String getDeviceID() {
        String id = "";
        // Any exception here, such as a SecurityException when the phone-state permission is
        // absent, leaves the id empty.
        try {
            TelephonyManager tm = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            id = tm.getDeviceId();
        } catch (Exception e) {
        }
        return id;
    }

    private String getManufacturer() {
        return Build.MANUFACTURER;
    }

    private String getRyosVersion() {
        return Build.VERSION.RELEASE;
    }

    private String getTZ() {
        // Uses the raw offset, which excludes daylight saving time, so the reported zone stays the
        // same all year.
        return createGmtOffsetString(true, true, TimeZone.getDefault()
                .getRawOffset());
    }

    /**
     * 将offset放入时间内
     */
    private String createGmtOffsetString(boolean includeGmt,
                                         boolean includeMinuteSeparator, int offsetMillis) {
        // Integer division drops seconds, and the sign is split off so hours and minutes are
        // formatted from a positive number. Example: 28800000 ms gives 480 minutes and
        // "GMT+08:00"; -18000000 gives -300, flipped to 300 with sign '-', giving "GMT-05:00";
        // 19800000 gives 330 and "GMT+05:30".
        int offsetMinutes = offsetMillis / 60000;
        char sign = '+';
        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }
        // A capacity of 9 fits the longest output, "GMT+hh:mm".
        StringBuilder builder = new StringBuilder(9);

        if (includeGmt) {
            builder.append("GMT");
        }
        builder.append(sign);

        appendNumber(builder, 2, offsetMinutes / 60);
        if (includeMinuteSeparator) {
            builder.append(':');
        }
        appendNumber(builder, 2, offsetMinutes % 60);

        return builder.toString();
    }

    /**
     * Left-pads with zeros to count digits, so value 8 with count 2 gives "08"; longer values are
     * appended whole, not cut.
     */
    private void appendNumber(StringBuilder builder, int count, int value) {
        String string = Integer.toString(value);
        for (int i = 0; i < count - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }

    private String getOS() {
        return "android";
    }

    private String getOP() {
        TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the SIM operator's numeric MCC plus MNC code as reported by TelephonyManager.
        return tm.getSimOperator();
    }

    private String getNetwork() {
        // Yields "WIFI", a 2G, 3G or 4G class for mobile data, or an empty string when
        // disconnected, on any other connection type, or when any exception is thrown.
        try {
            // 获取connectivity manager类对象
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // 取得当前活动的网络
            NetworkInfo activeNetworkInfo = null;
            if (connectivityManager != null) {
                activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            }
            String networkType = "";
            // 判断是否已连接网络
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                int type = activeNetworkInfo.getType();
                // 若为无线网
                if (type == ConnectivityManager.TYPE_WIFI) {
                    networkType = "WIFI";
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    networkType = getNetWorkClass(mContext);
                }
            }
            return networkType;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 判断手机网络
     */
    public String getNetWorkClass(Context context) {
        // Classifies the current mobile data network by its radio type.
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // Types not listed, including UNKNOWN and any newer than LTE, fall to the default and give
        // an empty string.
        switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT: // ~50-100 kbps
            case TelephonyManager.NETWORK_TYPE_CDMA: // ~14-64 kbps
            case TelephonyManager.NETWORK_TYPE_EDGE: // ~50-100 kbps
            case TelephonyManager.NETWORK_TYPE_GPRS: // ~100 kbps
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_EVDO_0: // ~400-1000 kbps
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD: // ~1-2 Mbps
            case TelephonyManager.NETWORK_TYPE_EVDO_A: // ~600-1400 kbps
            case TelephonyManager.NETWORK_TYPE_HSDPA: // ~2-14 Mbps
            case TelephonyManager.NETWORK_TYPE_HSPA: // ~700-1700 kbps
            case TelephonyManager.NETWORK_TYPE_HSUPA: // ~1-23 Mbps
            case TelephonyManager.NETWORK_TYPE_UMTS: // ~400-7000 kbps
            case TelephonyManager.NETWORK_TYPE_HSPAP: // ~10-20 Mbps
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE: // ~10+ Mbps
                return "4G";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN: // Unknown
            default:
                return "";
        }
    }

    /**
     * Fixed values: the campaign id is always "_default_", idfa, idfv and resolution are empty,
     * and both OS getters return "android".
     */
    private String getCampaignID() {
        return "_default_";
    }

    private String getIDFA() {
        return "";
    }

    private String getIDFV() {
        return "";
    }

    private String getResolution() {
        return "";
    }

    private String getRyos() {
        return "android";
    }

}
