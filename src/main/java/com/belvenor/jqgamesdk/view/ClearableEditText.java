/*
 * An editable text field that shows an end-side clear icon while it holds text. The icon is set up
 * in the constructor, onTextChanged shows or hides it after each edit, and onTouchEvent empties
 * the field when a tap is released over it.
 */
package com.belvenor.jqgamesdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear icon at its end while it holds text; tapping the icon empties it.
 */
@SuppressLint("AppCompatCustomView")
public class ClearableEditText extends EditText {
    private final Drawable clearIcon;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables draws a drawable using its own bounds, so without these bounds the
        // icon would have zero size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    // 构造过程中clearIcon尚未创建，此时不显示
    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        // Only the end (right) slot changes; the start, top and bottom drawables are kept.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearIcon : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap counts only when the icon is showing and the finger lifts inside the strip at the
        // right edge. For example, with width 600, right padding 20 and an icon 48 wide, any x of
        // 532 or more clears the field. Returning true consumes the event, so the EditText does
        // not also handle it.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
