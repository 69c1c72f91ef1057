/*
 * Shows an account registration form with username, password and confirmation fields. The button
 * passes the trimmed text to register, which checks it locally and, guarded by the register flag,
 * sends one request at a time. onSuccess and onError handle that request as id 2. On code 1 the
 * popup closes, the credentials go to shared preferences, and LoginPopWindow opens prefilled. Code
 * -1 means the name is taken, and any other code is a generic failure. The back button closes the
 * popup and returns to login through checkLogin.
 */
package com.galdarel.sdk.window;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.galdarel.sdk.center.GMcenter;
import com.galdarel.sdk.data.ConfigInfo;
import com.galdarel.sdk.listener.LoginListener;
import com.galdarel.sdk.listener.PopWindowInterface;
import com.galdarel.sdk.util.ApiAsyncTask;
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
    private LoginListener mLoginListener;
    private ConfigInfo configInfo;
    private EditText editusername;
    private EditText editPwd;
    private EditText editPwd2;
    /**
     * True while a registration request is pending; cleared in both callbacks for request id 2.
     */
    private boolean register;

    public RegisterPopWindow(Activity activity, LoginListener loginListener, ConfigInfo mConfigInfo) {
        mActivity = activity;
        mLoginListener = loginListener;
        configInfo = mConfigInfo;
        scale = ScreenInfo.getScale(mActivity);
        if (!mActivity.isFinishing()) {
            mPopupWindow = BasePopBackground.show(mActivity, initUI(), scale);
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
        background.setTitle("账号注册");

        LinearLayout box = new LinearLayout(mActivity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackground(ShapeUtil.buildShapeSolid(Color.parseColor("#ffffff"), 8));
        editusername = background.addRow(box, "game_sdk_account", "账号（6~20位中/英文+数字）", false, 72);
        editPwd = background.addRow(box, "game_sdk_password", "密码（6~20位数字/字母）", true, 72);
        editPwd2 = background.addRow(box, "game_sdk_password", "请确认密码", true, 72);

        Button button = background.addBody(box, "注册", 104, 30);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register(editusername.getText().toString().trim(), editPwd.getText().toString().trim(),
                        editPwd2.getText().toString().trim());
            }
        });

        return background;
    }


    /**
     * Checks the account rule, the password rule and the matching confirmation in that order, and
     * shows only the first failing message. A tap while a request is pending does nothing.
     */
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
            // The payload is Utils.getJsonInfo with tag "register" and the two credentials,
            // encoded by Utils.toEncode and then URLEncoder.
            MarketAPI.register(mActivity, this, URLEncoder.encode(Utils.toEncode(
                    Utils.getJsonInfo("register", mActivity, username, password, configInfo))));
        }
    }

    @Override
    public void onSuccess(int requestId, Object result) {
        if (requestId != 2) {
            return;
        }
        // The guard is cleared and the dialog stopped before parsing, so every reply makes the
        // button usable again. A parse failure leaves code at 0 and lands in the generic failure
        // branch.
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
            // Reads the credentials back from the fields, trimmed the same way as when sending,
            // and commits them under "u" and "p" in the "abc" preferences. The login popup then
            // opens with those values.
            SharedPreferences.Editor editor = mActivity.getSharedPreferences("abc", Activity.MODE_PRIVATE).edit();
            editor.putString("u", editusername.getText().toString().trim());
            editor.putString("p", editPwd.getText().toString().trim());
            editor.commit();
            new LoginPopWindow(mActivity, true, editusername.getText().toString().trim(),
                    editPwd.getText().toString().trim(), mLoginListener, configInfo);
        } else if (code == -1) {
            ToastUtil.showShortToast(mActivity, "该账号已被注册");
        } else {
            ToastUtil.showShortToast(mActivity, "注册失败");
        }
    }

    /**
     * A network failure for request id 2 clears the guard, stops the dialog and shows the failure
     * toast.
     */
    @Override
    public void onError(int requestId, int errorCode) {
        if (requestId == 2) {
            register = false;
            ProgressDialogUtil.stopLoad();
            ToastUtil.showShortToast(mActivity, "注册失败");
        }
    }
}
