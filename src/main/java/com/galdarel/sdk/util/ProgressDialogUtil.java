/*
 * Keeps at most one blocking progress dialog in a static field, replacing any earlier one on each
 * start.
 */
package com.galdarel.sdk.util;

import android.app.ProgressDialog;
import android.content.Context;

/** 请求进行中的等待框(同一时间一个) */
public class ProgressDialogUtil {
	private static ProgressDialog dialog;

	public static void startLoad(Context context, String msg) {
		stopLoad();
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		// Not cancelable, so only stopLoad closes it.
		dialog.setCancelable(false);
		dialog.show();
	}

	public static void stopLoad() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
