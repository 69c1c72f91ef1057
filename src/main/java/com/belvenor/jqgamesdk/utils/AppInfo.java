/*
 * Collects the app and device values that a request head reports, from the package manager, Build
 * and the manifest meta-data. One shared instance keeps the context that SdkUtils returns when
 * getInstance first runs, so SdkUtils must hold a context before then.
 */
package com.belvenor.jqgamesdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * The app and device as the request head describes them. The channel comes from the manifest
 * meta-data SFChannel and SF_APPID.
 */
public class AppInfo {
    /**
     * Fixed text reported as the SDK version; it is not read from the build.
     */
    private static final String SDK_VERSION = "1.0.0";
    private static AppInfo instance;
    private final Context context = SdkUtils.getContext();

    public static synchronized AppInfo getInstance() {
        if (instance == null) {
            instance = new AppInfo();
        }
        return instance;
    }

    public String getAppName() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public String getChannelName() {
        return metaData("SFChannel");
    }

    public String getChannelId() {
        return metaData("SF_APPID");
    }

    /**
     * Reads one manifest meta-data entry as text, so a numeric value such as 1001 becomes "1001".
     * With no meta-data bundle, or a package that cannot be found, the result is "". A key missing
     * from a present bundle gives "null", because String.valueOf receives null.
     */
    private String metaData(String name) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? "" : String.valueOf(metaData.get(name));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
