/*
 * A single-line TextView that scrolls its text as an endless marquee; because it always reports
 * itself focused, the scrolling runs without real focus.
 */
package com.galdarel.sdk.window;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * 单行滚动显示的文字 (公告栏).
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    // 不获得焦点也一直滚动
    @Override
    public boolean isFocused() {
        return true;
    }
}
