/*
 * Resolves a resource id by type and name in the calling context's package.
 */
package com.galdarel.sdk.center;

import android.content.Context;

/** 按类型与名称查找资源id */
public class MResource {
	public static int getIdByName(Context context, String type, String name) {
		// getIdentifier returns 0 when no resource matches.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
