/*
 * Answers the overlay permission check, returning true below API 23, where canDrawOverlays does
 * not exist.
 */
package com.galdarel.sdk.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/** 是否允许在其他应用上层显示 */
public class OverlayPermissionCompat {
	public static boolean check(Context context) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
	}
}
