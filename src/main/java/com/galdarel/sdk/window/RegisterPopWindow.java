package com.galdarel.sdk.window;

import android.app.Activity;
import android.content.SharedPreferences;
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

import com.galdarel.sdk.center.GMcenter;
import com.galdarel.sdk.center.MResource;
import com.galdarel.sdk.data.ConfigInfo;
import com.galdarel.sdk.listener.LoginListener;
import com.galdarel.sdk.listener.PopWindowInterface;
import com.galdarel.sdk.util.ApiAsyncTask;
import com.galdarel.sdk.util.ColorUtil;
import com.galdarel.sdk.util.MarketAPI;
import com.galdarel.sdk.util.ProgressDialogUtil;
import com.galdarel.sdk.util.ScreenInfo;
import com.galdarel.sdk.util.ShapeUtil;
import com.galdarel.sdk.util.ToastUtil;
import com.galdarel.sdk.util.ToolsUtil;
import com.galdarel.sdk.util.Utils;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 账号注册: 账号, 密码, 确认密码. 注册成功后回到登录框, 填好新账号.
 */
public class RegisterPopWindow implements ApiAsyncTask.ApiRequestListener {
    private Activity mActivity;
    private float scale;
    private PopupWindow mPopupWindow;
    private LoginListener ls;
    private ConfigInfo configInfo;
    private EditText editusername;
    private EditText editPwd;
    private EditText editPwd2;
    private boolean register;

    public RegisterPopWindow(Activity activity, LoginListener loginListener, ConfigInfo mConfigInfo) {
        mActivity = activity;
        ls = loginListener;
        configInfo = mConfigInfo;
        scale = ScreenInfo.getScale(mActivity);
        if (!mActivity.isFinishing()) {
            mPopupWindow = new PopupWindow(initUI(), (int) (740 * scale), (int) (530 * scale));
            mPopupWindow.setFocusable(true);
            mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mPopupWindow.setAnimationStyle(MResource.getIdByName(mActivity, "style", "game_sdk_MyAnim"));
            mPopupWindow.showAtLocation(new TextView(mActivity), Gravity.CENTER, 0, 0);
        }
    }

    private View initUI() {
        BasePopBackground background = new BasePopBackground(mActivity, scale, true, true, true,
                new PopWindowInterface() {
                    @Override
                    public void closewindow() {
                        mPopupWindow.dismiss();
                    }

                    @Override
                    public void backbuttonclick() {
                        mPopupWindow.dismiss();
                        GMcenter.getInstance(mActivity).checkLogin();
                    }
                });
        TextView title = new TextView(mActivity);
        title.setTextColor(Color.WHITE);
        title.setText("账号注册");
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * scale);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.topMargin = (int) (20 * scale);
        background.addView(title, titleParams);

        LinearLayout box = new LinearLayout(mActivity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackground(ShapeUtil.buildShapeSolid(Color.parseColor("#ffffff"), 8));
        editusername = addRow(box, "game_sdk_account", "账号（6~20位中/英文+数字）", false);
        editPwd = addRow(box, "game_sdk_password", "密码（6~20位数字/字母）", true);
        editPwd2 = addRow(box, "game_sdk_password", "请确认密码", true);

        Button button = new Button(mActivity);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams((int) (680 * scale), (int) (78 * scale));
        buttonParams.topMargin = (int) (30 * scale);
        button.setLayoutParams(buttonParams);
        button.setPadding(0, 0, 0, 0);
        button.setText("注册");
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * scale);
        button.setBackground(ShapeUtil.buildShapeSolid(ColorUtil.buildYellow(), 8));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register(editusername.getText().toString().trim(), editPwd.getText().toString().trim(),
                        editPwd2.getText().toString().trim());
            }
        });

        LinearLayout body = new LinearLayout(mActivity);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        body.addView(box);
        body.addView(button);
        RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bodyParams.topMargin = (int) (104 * scale);
        background.addView(body, bodyParams);
        return background;
    }

    private EditText addRow(LinearLayout box, String icon, String hint, boolean password) {
        if (box.getChildCount() > 0) {
            box.addView(ShapeUtil.buildLineView(mActivity));
        }
        LinearLayout row = new LinearLayout(mActivity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        ImageView image = new ImageView(mActivity);
        image.setPadding((int) (8 * scale), 0, 0, 0);
        image.setImageResource(MResource.getIdByName(mActivity, "drawable", icon));
        row.addView(image);
        EditText edit = new EditText(mActivity);
        edit.setHint(hint);
        edit.setSingleLine(true);
        edit.setBackground(null);
        edit.setTextColor(Color.BLACK);
        edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        if (password) {
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        row.addView(edit, new LinearLayout.LayoutParams(0, (int) (72 * scale), 1));
        box.addView(row, new LinearLayout.LayoutParams((int) (680 * scale), (int) (72 * scale)));
        return edit;
    }

    private void register(String username, String password, String password2) {
        if (!ToolsUtil.checkAccount(username)) {
            ToastUtil.showShortToast(mActivity, "账号为6-20位中/英文+数字,不能是纯数字");
        } else if (!ToolsUtil.checkPassword(password)) {
            ToastUtil.showShortToast(mActivity, "密码长度为6-20位,不含非法字符");
        } else if (!password.equals(password2)) {
            ToastUtil.showShortToast(mActivity, "输入的两次密码不一致");
        } else if (!register) {
            register = true;
            ProgressDialogUtil.startLoad(mActivity, "正在注册");
            MarketAPI.register(mActivity, this, URLEncoder.encode(Utils.toEncode(
                    Utils.getJsonInfo("register", mActivity, username, password, configInfo))));
        }
    }

    @Override
    public void onSuccess(int requestId, Object result) {
        if (requestId != 2) {
            return;
        }
        register = false;
        ProgressDialogUtil.stopLoad();
        int code = 0;
        try {
            code = new JSONObject(Utils.jsonDecoder(result.toString())).getInt("code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (code == 1) {
            ToastUtil.showShortToast(mActivity, "注册成功");
            mPopupWindow.dismiss();
            SharedPreferences.Editor editor = mActivity.getSharedPreferences("abc", Activity.MODE_PRIVATE).edit();
            editor.putString("u", editusername.getText().toString().trim());
            editor.putString("p", editPwd.getText().toString().trim());
            editor.commit();
            new LoginPopWindow(mActivity, true, editusername.getText().toString().trim(),
                    editPwd.getText().toString().trim(), ls, configInfo);
        } else if (code == -1) {
            ToastUtil.showShortToast(mActivity, "该账号已被注册");
        } else {
            ToastUtil.showShortToast(mActivity, "注册失败");
        }
    }

    @Override
    public void onError(int requestId, int errorCode) {
        if (requestId == 2) {
            register = false;
            ProgressDialogUtil.stopLoad();
            ToastUtil.showShortToast(mActivity, "注册失败");
        }
    }
}
