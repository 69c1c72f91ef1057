/*
 * Shows a fixed terms dialog whose single button just closes it.
 */
package com.galdarel.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;

public class ProjectUtil {
	// 服务条款
	public static void showServiceTerm(Activity activity) {
		new AlertDialog.Builder(activity).setTitle("服务条款")
				.setMessage("使用本游戏服务即表示您同意遵守用户服务条款。")
				.setPositiveButton("确定", null).show();
	}
}
