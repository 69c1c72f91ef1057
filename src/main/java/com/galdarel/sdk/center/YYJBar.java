/*
 * A horizontal bar that forwards any tap on it to the listener as changeBar(1).
 */
package com.galdarel.sdk.center;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.galdarel.sdk.listener.ActionBarlistener;

/**
 * 悬浮球旁的菜单条, 点开即已读(changeBar(1)清除小红点)
 */
public class YYJBar extends LinearLayout {

	public YYJBar(Context context, final ActionBarlistener listener, boolean isRight) {
		super(context);
		setOrientation(HORIZONTAL);
		// isRight puts the children at the right edge, otherwise at the left; they are centred
		// vertically in both cases.
		setGravity((isRight ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.changeBar(1);
			}
		});
	}
}
