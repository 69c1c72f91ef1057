/*
 * Static lookups of device facts for requests: a device id from DeviceIdProvider, the Android
 * version and model from Build, and the screen size in pixels from the SDK context's display
 * metrics.
 */
package com.belvenor.jqgamesdk.utils;

import android.os.Build;

import com.pribetra.plugin.device.DeviceIdProvider;
import com.pribetra.plugin.exception.SdkException;

public class DeviceInfo {

    // 设备号，取不到时为""
    public static String getDeviceId() {
        // A failure to get the id is turned into "" here, so callers never see the SdkException.
        try {
            return DeviceIdProvider.getDeviceId(SdkUtils.getContext(), false);
        } catch (SdkException e) {
            return "";
        }
    }

    public static String getSystemName() {
        return "Android";
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static int getScreenWidth() {
        return SdkUtils.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return SdkUtils.getContext().getResources().getDisplayMetrics().heightPixels;
    }
}
