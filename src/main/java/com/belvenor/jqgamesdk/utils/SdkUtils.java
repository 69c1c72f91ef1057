/*
 * Static helpers built around one application Context and a Facebook AppEventsLogger, both stored
 * by init; init must run before any call that touches them. Resource lookups, regex and email
 * checks, the foreground and language checks, Adjust and Facebook purchase tracking, opening a
 * Facebook page and reading the advertising ID all rely on that shared Context.
 */
package com.belvenor.jqgamesdk.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.IntegerRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.belvenor.jqgamesdk.config.SdkConfig;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdkUtils {
    /**
     * Holds the application context rather than the caller's, so this static field does not keep
     * an Activity alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private static AppEventsLogger eventsLogger;

    /**
     * Reads the field directly instead of calling getContext, so before init this fails with a
     * plain NullPointerException. An unknown name returns 0.
     */
    public static int getResourceId(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static Context getContext() {
        if (context == null) {
            throw new NullPointerException("please invoke the init method first");
        }
        return context;
    }

    public static <T> T requireNonNull(T t) {
        if (t == null) {
            throw new NullPointerException();
        }
        return t;
    }

    public static String getString(@StringRes int id) {
        return getContext().getString(id);
    }

    public static String formatString(@StringRes int id, Object... args) {
        return getContext().getString(id, args);
    }

    /**
     * Both fields are set here. logPurchase and every caller of getContext depend on this having
     * run.
     */
    public static void init(@NonNull Context c) {
        context = c.getApplicationContext();
        eventsLogger = AppEventsLogger.newLogger(context);
    }

    // 用字符串资源regex中的正则校验文本
    public static boolean isMatchingRegex(String text) {
        // The pattern is compiled on every call and must match the whole text, not just part of
        // it.
        String regex = getString(getResourceId("regex", "string"));
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(text);
        return m.matches();
    }

    // 验证邮箱是否合法
    public static boolean isValidEmail(String email) {
        if (email == null || "".equals(email))
            return false;
        Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        Matcher m = p.matcher(email);
        return m.matches();
    }

    public static float getDimension(@DimenRes int id) {
        return getContext().getResources().getDimension(id);
    }

    public static int getInteger(@IntegerRes int id) {
        return getContext().getResources().getInteger(id);

    }

    public static void trackPurchaseEvent(String orderCur, String orderId) {
        try {
            // A non-numeric amount is printed as an error and no Adjust event is sent. For
            // example, "9.99" is tracked as revenue 9.99, always in USD.
            double revenue = Double.parseDouble(orderCur);
            AdjustEvent adjustEvent = new AdjustEvent(SdkConfig.adjustPurchaseToken);
            adjustEvent.setRevenue(revenue, "USD");
            adjustEvent.setOrderId(orderId);
            Adjust.trackEvent(adjustEvent);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public static boolean isAppInForeground() {
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null || appProcesses.isEmpty())
            return false;
        for (ActivityManager.RunningAppProcessInfo process : appProcesses) {
            // Only the process named after this package counts, and only at IMPORTANCE_FOREGROUND.
            // A null or empty process list gives false.
            if (process.processName.equals(packageName) &&
                    process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    public static String getLanguageTag() {
        String language = getContext().getResources().getConfiguration().locale.getLanguage();
        String country = getContext().getResources().getConfiguration().locale.getCountry();
        // Any language other than en that is not zh with country CN, such as zh-TW or fr-FR, falls
        // through to zh-Hant.
        if ("en".equals(language)) {
            return "en";
        } else if ("zh".equals(language) && "CN".equals(country)) {
            return "zh-Hans-CN";
        } else {
            return "zh-Hant";
        }
    }

    public static void trackEvent(String eventToken) {
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        Adjust.trackEvent(adjustEvent);
    }

    public static int getColor(@ColorRes int id) {
        return ContextCompat.getColor(getContext(), id);
    }

    public static void openFacebookPage() {
        if (TextUtils.isEmpty(SdkConfig.fcHomePage)) return;
        Intent intent;
        try {
            // getPackageInfo throws when the Facebook app is not installed, and the catch then
            // switches to the web page URL.
            getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + SdkConfig.fcHomePage));
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + SdkConfig.fcHomePage));
        }
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    public static void logPurchase(String orderCur) {
        try {
            double amount = Double.parseDouble(orderCur);
            // Requires that init has created eventsLogger. BigDecimal.valueOf uses the double's
            // decimal string, so an input of "0.1" is logged as exactly 0.1 USD.
            eventsLogger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance("USD"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public static String getAdvertisingId() {
        try {
            // This blocking call is refused by the Play services library on the main thread. That
            // error and every other failure fall through to the empty string returned below.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return adInfo.getId();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
