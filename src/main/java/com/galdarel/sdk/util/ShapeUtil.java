/*
 * Builds GradientDrawable backgrounds with an optional fill and an optional outline, plus a thin
 * divider view. Widths and radii are in pixels and are not scaled here.
 */
package com.galdarel.sdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

/** 代码生成的圆角背景与分隔线 */
public class ShapeUtil {

	public static Drawable buildShape(int strokeWidth, int strokeColor, int fillColor, int radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(fillColor);
		drawable.setStroke(strokeWidth, strokeColor);
		drawable.setCornerRadius(radius);
		return drawable;
	}

	public static Drawable buildShapeSolid(int color, int radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		return drawable;
	}

	/**
	 * No fill color is set, so only the outline is drawn.
	 */
	public static Drawable buildShapeStroke(int width, int color, int radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setStroke(width, color);
		drawable.setCornerRadius(radius);
		return drawable;
	}

	public static View buildLineView(Context context) {
		View line = new View(context);
		// Width fills the parent and height stays one pixel at any screen scale; the LinearLayout
		// params suit a LinearLayout parent such as addRow's box.
		line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		line.setBackgroundColor(0xffe5e5e5);
		return line;
	}
}
