package com.galdarel.sdk.window;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galdarel.sdk.center.MResource;
import com.galdarel.sdk.listener.PopWindowInterface;
import com.galdarel.sdk.util.ColorUtil;
import com.galdarel.sdk.util.ShapeUtil;

/**
 * 弹窗底板: 背景, 左上角返回按钮, 右上角关闭按钮. 子窗口把标题和内容加在上面.
 */
public class BasePopBackground extends RelativeLayout {

    public BasePopBackground(Context context, float scale, boolean opaque, boolean showBack,
                             boolean showClose, final PopWindowInterface popWindowInterface) {
        super(context);
        if (opaque) {
            setBackgroundResource(MResource.getIdByName(context, "drawable", "game_sdk_background"));
        } else {
            setBackground(ShapeUtil.buildShapeSolid(ColorUtil.buildBlackTrans90(), 8));
        }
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
}
