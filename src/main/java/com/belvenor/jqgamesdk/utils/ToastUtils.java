/*
 * Short toasts shown through the SDK context, from either text or a string resource id.
 */
package com.belvenor.jqgamesdk.utils;

import android.support.annotation.StringRes;
import android.widget.Toast;

public class ToastUtils {

    public static void show(String msg) {
        Toast.makeText(SdkUtils.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String msg) {
        show(msg);
    }

    public static void showToast(@StringRes int id) {
        // The id is resolved to text through SdkUtils before the toast is shown.
        show(SdkUtils.getString(id));
    }
}
