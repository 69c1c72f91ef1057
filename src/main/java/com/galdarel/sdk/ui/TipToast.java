/*
 * Shows short toasts, optionally pinned to the top center, through one shared instance.
 */
package com.galdarel.sdk.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/** 提示条, 可显示在屏幕顶部 */
public class TipToast {
	private static TipToast instance;
	private Context context;

	public static TipToast getToast(Context context) {
		if (instance == null) {
			instance = new TipToast();
		}
		// Each call replaces the stored context, so show uses whichever context was passed last.
		instance.context = context;
		return instance;
	}

	public void show(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public void showAtTop(String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}
}
