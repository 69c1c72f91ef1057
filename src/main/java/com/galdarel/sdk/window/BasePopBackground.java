/*
 * Supplies the frame shared by popups: a RelativeLayout background with optional back and close
 * icons. Helpers add a title, a body ending in one wide yellow button, and input rows, all sized
 * from one scale factor. The static show opens any view in a centered, focusable PopupWindow.
 * Children added without position rules start at the top, so the body is kept below the header
 * only by its top margin.
 */
package com.galdarel.sdk.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarel.sdk.center.MResource;
import com.galdarel.sdk.listener.PopWindowInterface;
import com.galdarel.sdk.util.ColorUtil;
import com.galdarel.sdk.util.ShapeUtil;

/**
 * 弹窗底板: 背景, 左上角返回按钮, 右上角关闭按钮. 子窗口把标题和内容加在上面.
 */
public class BasePopBackground extends RelativeLayout {
    /**
     * Multiplier applied to every design-unit size in the helper methods.
     */
    private final float scale;

    public BasePopBackground(Context context, float scale, boolean opaque, boolean showBack,
                             boolean showClose, final PopWindowInterface popWindowInterface) {
        super(context);
        this.scale = scale;
        // opaque picks the drawable resource; otherwise a rounded translucent black shape is used.
        if (opaque) {
            setBackgroundResource(MResource.getIdByName(context, "drawable", "game_sdk_background"));
        } else {
            setBackground(ShapeUtil.buildShapeSolid(ColorUtil.buildBlackTrans90(), 8));
        }
        // The interface is only used by these click handlers, so it may be null when neither icon
        // is shown.
        if (showBack) {
            ImageView back = new ImageView(context);
            back.setContentDescription("返回");
            back.setImageResource(MResource.getIdByName(context, "drawable", "game_sdk_bt_back"));
            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popWindowInterface.backbuttonclick();
                }
            });
            // Icons are 60 units square, 20 from the side and 12 from the top; at scale 1.5 that
            // is 90 px with 30 and 18 px margins.
            LayoutParams backParams = new LayoutParams((int) (60 * scale), (int) (60 * scale));
            backParams.leftMargin = (int) (20 * scale);
            backParams.topMargin = (int) (12 * scale);
            addView(back, backParams);
        }
        if (showClose) {
            ImageView close = new ImageView(context);
            close.setContentDescription("关闭");
            close.setImageResource(MResource.getIdByName(context, "drawable", "game_sdk_close"));
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popWindowInterface.closewindow();
                }
            });
            LayoutParams closeParams = new LayoutParams((int) (60 * scale), (int) (60 * scale));
            closeParams.addRule(ALIGN_PARENT_RIGHT);
            closeParams.rightMargin = (int) (20 * scale);
            closeParams.topMargin = (int) (12 * scale);
            addView(close, closeParams);
        }
    }

    /** 740x530 的弹窗, 居中显示. */
    public static PopupWindow show(Activity activity, View view, float scale) {
        // At scale 1.5 the popup is 1110x795 px.
        PopupWindow popupWindow = new PopupWindow(view, (int) (740 * scale), (int) (530 * scale));
        // Focus is needed for EditText input; ADJUST_RESIZE lets the soft keyboard shrink the
        // popup rather than cover it.
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(MResource.getIdByName(activity, "style", "game_sdk_MyAnim"));
        popupWindow.showAtLocation(new TextView(activity), Gravity.CENTER, 0, 0);
        // The window is returned so the caller can dismiss it later.
        return popupWindow;
    }

    public void setTitle(String text) {
        // Each call adds another TextView, so calling it twice draws two titles.
        TextView title = new TextView(getContext());
        title.setTextColor(Color.WHITE);
        title.setText(text);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * scale);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centered horizontally only; the vertical position comes from the 20-unit top margin.
        titleParams.addRule(CENTER_HORIZONTAL);
        titleParams.topMargin = (int) (20 * scale);
        addView(title, titleParams);
    }

    /** 内容在上, 黄色按钮在下; 返回该按钮. */
    public Button addBody(View content, String buttonText, int contentTop, int buttonTop) {
        Button button = new Button(getContext());
        // 680 units leaves 30 on each side of the 740-unit popup opened by show.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams((int) (680 * scale), (int) (78 * scale));
        buttonParams.topMargin = (int) (buttonTop * scale);
        button.setLayoutParams(buttonParams);
        button.setPadding(0, 0, 0, 0);
        button.setText(buttonText);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * scale);
        button.setBackground(ShapeUtil.buildShapeSolid(ColorUtil.buildYellow(), 8));

        LinearLayout body = new LinearLayout(getContext());
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        body.addView(content);
        body.addView(button);
        LayoutParams bodyParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // contentTop and buttonTop are design units times scale, e.g. contentTop 100 at scale 1.5
        // puts the body 150 px from the top.
        bodyParams.topMargin = (int) (contentTop * scale);
        addView(body, bodyParams);
        // The caller attaches its own click handler to the returned button.
        return button;
    }

    /** 输入框一行: 图标和输入框, 行间有分隔线. */
    public EditText addRow(LinearLayout box, String icon, String hint, boolean password, int height) {
        Context context = getContext();
        // A divider goes before every row but the first, so three rows get two lines.
        if (box.getChildCount() > 0) {
            box.addView(ShapeUtil.buildLineView(context));
        }
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        ImageView image = new ImageView(context);
        image.setPadding((int) (8 * scale), 0, 0, 0);
        // icon is a drawable resource name, resolved at run time.
        image.setImageResource(MResource.getIdByName(context, "drawable", icon));
        row.addView(image);
        EditText edit = new EditText(context);
        edit.setHint(hint);
        edit.setSingleLine(true);
        // Removing the background drops the default underline; the divider lines separate rows
        // instead.
        edit.setBackground(null);
        edit.setTextColor(Color.BLACK);
        edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
        // At most 20 characters, the same upper bound that checkPassword and checkAccount accept.
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        if (password) {
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Width 0 with weight 1 gives the field all the row width left after the icon.
        row.addView(edit, new LinearLayout.LayoutParams(0, (int) (height * scale), 1));
        // The row is 680 units wide and height units tall, e.g. height 80 at scale 1.5 gives
        // 1020x120 px.
        box.addView(row, new LinearLayout.LayoutParams((int) (680 * scale), (int) (height * scale)));
        return edit;
    }
}
