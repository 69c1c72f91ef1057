/*
 * Builds and shows a centered confirm popup scaled to the screen, then routes button presses to a
 * DialogClickListener. Callers set title, message and listener first, then call show. show lays
 * out a BasePopBackground with a close icon, two texts and two buttons. Each of the three close
 * paths dismisses the popup before notifying the listener.
 */
package com.galdarel.sdk.window;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarel.sdk.center.MResource;
import com.galdarel.sdk.listener.PopWindowInterface;
import com.galdarel.sdk.util.ColorUtil;
import com.galdarel.sdk.util.ScreenInfo;
import com.galdarel.sdk.util.ShapeUtil;

/**
 * 确认对话框: 标题, 提示文字, "确定" 和 "取消". 关闭按钮等同于取消.
 */
public class AlertDialogPopWindow {
	private Context mContext;
	private float scale;
	private PopupWindow mPopupWindow;
	private String title;
	private String message;
	/**
	 * Called without a null check, so it must be set before any button is pressed.
	 */
	private DialogClickListener listener;

	public interface DialogClickListener {
		void ClickOk();

		void ClickCancel();
	}

	public AlertDialogPopWindow(Context context) {
		mContext = context;
		// The scale is read once here; show multiplies every size by it.
		scale = ScreenInfo.getScale(context);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setOnClickListener(DialogClickListener listener) {
		this.listener = listener;
	}

	public void show() {
		// Opaque background, no back icon and a close icon, so backbuttonclick is never triggered.
		BasePopBackground background = new BasePopBackground(mContext, scale, true, false, true,
				new PopWindowInterface() {
					@Override
					public void closewindow() {
						mPopupWindow.dismiss();
						listener.ClickCancel();
					}

					@Override
					public void backbuttonclick() {
					}
				});
		LinearLayout content = new LinearLayout(mContext);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		// At scale 1 the 600 px width minus 30 px side padding leaves 540 px, enough for two 220
		// px buttons with 15 px margins on each side (500 px).
		content.setPadding((int) (30 * scale), (int) (20 * scale), (int) (30 * scale), 0);
		content.addView(buildText(title, 32));
		TextView messageView = buildText(message, 26);
		messageView.setPadding(0, (int) (50 * scale), 0, (int) (50 * scale));
		content.addView(messageView);

		LinearLayout buttons = new LinearLayout(mContext);
		buttons.setGravity(Gravity.CENTER);
		buttons.addView(buildButton("确定", ShapeUtil.buildShapeSolid(ColorUtil.buildYellow(), 8), true));
		buttons.addView(buildButton("取消", ShapeUtil.buildShapeStroke(2, ColorUtil.buildWhite(), 8), false));
		content.addView(buttons);
		background.addView(content, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		// mPopupWindow is assigned before any click can fire, so the handlers above can use it; at
		// scale 1.5 the window is 900x540 px.
		mPopupWindow = new PopupWindow(background, (int) (600 * scale), (int) (360 * scale));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(false);
		// The animation style is looked up by resource name at run time.
		mPopupWindow.setAnimationStyle(MResource.getIdByName(mContext, "style", "game_sdk_MyAnim"));
		mPopupWindow.showAtLocation(new TextView(mContext), Gravity.CENTER, 0, 0);
	}

	private TextView buildText(String text, int size) {
		TextView textView = new TextView(mContext);
		textView.setTextColor(Color.WHITE);
		// Sizes are design pixels times scale, e.g. 32 becomes 48 px at 1.5.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * scale);
		textView.setText(text);
		return textView;
	}

	private Button buildButton(String text, android.graphics.drawable.Drawable background, final boolean ok) {
		Button button = new Button(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (220 * scale), (int) (70 * scale));
		params.leftMargin = (int) (15 * scale);
		params.rightMargin = (int) (15 * scale);
		button.setLayoutParams(params);
		// Default button padding is removed so the text fits the 70-unit height.
		button.setPadding(0, 0, 0, 0);
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
		button.setBackground(background);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means the callback runs with the popup already closed.
				mPopupWindow.dismiss();
				if (ok) {
					listener.ClickOk();
				} else {
					listener.ClickCancel();
				}
			}
		});
		return button;
	}
}
