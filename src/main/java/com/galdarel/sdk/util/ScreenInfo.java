/*
 * Reports screen pixel sizes and a uniform scale factor for laying out views against a fixed
 * design size.
 */
package com.galdarel.sdk.util;

import android.content.Context;
import android.util.DisplayMetrics;

/** 屏幕尺寸与缩放比例(以横屏 1280x720 为设计尺寸) */
public class ScreenInfo {
	private static final float DESIGN_WIDTH = 1280f;
	private static final float DESIGN_HEIGHT = 720f;
	private static final ScreenInfo instance = new ScreenInfo();

	public static ScreenInfo getInstance() {
		return instance;
	}

	public static float getScale(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int longSide = Math.max(dm.widthPixels, dm.heightPixels);
		int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
		// Sides are matched by length, so orientation does not matter; 2400x1080 gives min(1.875,
		// 1.5) = 1.5, keeping a design-sized layout inside the screen.
		return Math.min(longSide / DESIGN_WIDTH, shortSide / DESIGN_HEIGHT);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
