/*
 * Runs the password-recovery popup: the player enters the bound phone number, asks for an SMS
 * code, then sends the code with a new password typed twice. Button clicks pass the trimmed field
 * text to getVerifyCode and reSetPwd. These check the input locally and start MarketAPI requests
 * with this object as listener. onSuccess and onError treat request id 10 as the code reply and 11
 * as the reset reply. The flags verifyCodeGet and pwdRest stop a second request of the same kind
 * while one is pending, and oldTime enforces a 60-second gap between code requests. A successful
 * reset, or the back button, closes the popup and returns to login through checkLogin.
 */
package com.galdarel.sdk.window;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.galdarel.sdk.center.GMcenter;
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

import org.json.JSONObject;

/**
 * 找回密码: 向密保手机发送验证码, 凭验证码设置新密码, 然后回到登录.
 */
public class FindPasswordPopWindow implements ApiAsyncTask.ApiRequestListener {
    private Activity mActivity;
    private float scale;
    private PopupWindow mPopupWindow;
    private EditText editPhone;
    private EditText editCode;
    private EditText editPwd;
    private EditText editPwd2;
    /**
     * Time in seconds of the last accepted code request; -1 means no cooldown. It goes back to -1
     * when the send fails or the phone is not bound, so the player can retry at once.
     */
    private long oldTime = -1;
    /**
     * True while a code request is pending; cleared in both callbacks for request id 10.
     */
    private boolean verifyCodeGet;
    /**
     * True while a reset request is pending; cleared in both callbacks for request id 11, which
     * lets the reset button work again.
     */
    private boolean pwdRest;

    /**
     * The popup is built and shown only if the activity is not finishing; otherwise mPopupWindow
     * stays null.
     */
    public FindPasswordPopWindow(Activity activity) {
        mActivity = activity;
        scale = ScreenInfo.getScale(mActivity);
        if (!mActivity.isFinishing()) {
            mPopupWindow = BasePopBackground.show(mActivity, initUI(), scale);
        }
    }

    /**
     * Builds the form and returns the BasePopBackground itself as the popup content. Close only
     * dismisses the popup, while back also reopens the login flow.
     */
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
        background.setTitle("找回密码");

        LinearLayout box = new LinearLayout(mActivity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackground(ShapeUtil.buildShapeSolid(Color.parseColor("#ffffff"), 8));
        editPhone = background.addRow(box, "game_sdk_phone", "密保手机号", false, 66);
        editPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The get-code button is added to the phone field's parent row, at 155 by 49 design units
        // times scale, so it sits beside the input.
        Button buttonGetCheckCode = new Button(mActivity);
        buttonGetCheckCode.setPadding(0, 0, 0, 0);
        buttonGetCheckCode.setText("获取验证码");
        buttonGetCheckCode.setTextColor(ColorUtil.buildBlue());
        buttonGetCheckCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
        buttonGetCheckCode.setBackground(ShapeUtil.buildShape(2, ColorUtil.buildBlue(), ColorUtil.buildWhite(), 6));
        buttonGetCheckCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so leading or trailing spaces do not fail the phone check.
                getVerifyCode(editPhone.getText().toString().trim());
            }
        });
        ((LinearLayout) editPhone.getParent()).addView(buttonGetCheckCode,
                new LinearLayout.LayoutParams((int) (155 * scale), (int) (49 * scale)));
        editCode = background.addRow(box, "game_sdk_message", "短信验证码", false, 66);
        editCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        editPwd = background.addRow(box, "game_sdk_password", "新密码（6~20位数字/字母）", true, 66);
        editPwd2 = background.addRow(box, "game_sdk_password", "确认新密码", true, 66);

        // addBody wraps the field box and returns the submit button, whose click collects all four
        // fields.
        Button button = background.addBody(box, "重置密码", 90, 30);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reSetPwd(editPhone.getText().toString().trim(), editCode.getText().toString().trim(),
                        editPwd.getText().toString().trim(), editPwd2.getText().toString().trim());
            }
        });

        return background;
    }


    /**
     * Checks the phone format, then the cooldown, then the pending flag, and shows the first
     * failure only. Only when all three pass does it stamp oldTime and send. Example: a request
     * accepted at second 1000 blocks taps until second 1060, when now - oldTime reaches 60. A tap
     * after the cooldown while a request is still pending does nothing and shows no toast.
     */
    private void getVerifyCode(String phone) {
        // Divided down to seconds so that the comparison with 60 is in seconds.
        long now = System.currentTimeMillis() / 1000;
        if (!ToolsUtil.checkPhoneAndEmail(phone)) {
            ToastUtil.showShortToast(mActivity, "手机号码有误");
        } else if (oldTime != -1 && now - oldTime < 60) {
            ToastUtil.showShortToast(mActivity, "请在60秒后重新发送");
        } else if (!verifyCodeGet) {
            oldTime = now;
            verifyCodeGet = true;
            // The reply comes back through onSuccess or onError as request id 10.
            MarketAPI.verifyCodeGet(mActivity, this, phone, phone, "1", "");
        }
    }

    /**
     * Checks the phone, a non-empty code, the password rule and the matching confirmation in that
     * order, and reports only the first failure. pwdRest then blocks repeat submits until the
     * reply arrives. Both callbacks stop the loading dialog started here.
     */
    private void reSetPwd(String phone, String code, String password, String password2) {
        if (!ToolsUtil.checkPhoneAndEmail(phone)) {
            ToastUtil.showShortToast(mActivity, "手机号码有误");
        } else if (code.length() == 0) {
            ToastUtil.showShortToast(mActivity, "验证码不能为空");
        } else if (!ToolsUtil.checkPassword(password)) {
            ToastUtil.showShortToast(mActivity, "密码长度为6-20位,不含非法字符");
        } else if (!password.equals(password2)) {
            ToastUtil.showShortToast(mActivity, "输入的两次密码不一致");
        } else if (!pwdRest) {
            pwdRest = true;
            ProgressDialogUtil.startLoad(mActivity, "正在重置密码");
            MarketAPI.pwdRest(mActivity, this, code, phone, password, password2);
        }
    }

    /**
     * Reads the reply's code field after Utils.jsonDecoder. If parsing fails, code stays 0 and is
     * handled like a failure reported by the server.
     */
    @Override
    public void onSuccess(int requestId, Object result) {
        int code = 0;
        try {
            code = new JSONObject(Utils.jsonDecoder(result.toString())).getInt("code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Code reply: clear the pending flag. On any code other than 1, also reset oldTime so
        // another number can be tried without waiting 60 seconds.
        if (requestId == 10) {
            verifyCodeGet = false;
            if (code == 1) {
                ToastUtil.showShortToast(mActivity, "验证码已发送到" + editPhone.getText().toString().trim());
            } else {
                oldTime = -1;
                ToastUtil.showShortToast(mActivity, "该手机号码未绑定账号");
            }
        } else if (requestId == 11) {
            // Reset reply: clear the guard and stop the dialog first. On code 1, close this popup
            // and go back to login so the new password can be used.
            pwdRest = false;
            ProgressDialogUtil.stopLoad();
            if (code == 1) {
                ToastUtil.showShortToast(mActivity, "密码已重置");
                mPopupWindow.dismiss();
                GMcenter.getInstance(mActivity).checkLogin();
            } else {
                ToastUtil.showShortToast(mActivity, "验证码有误,密码重置失败");
            }
        }
    }

    /**
     * Network failure: the same flag and dialog cleanup as in onSuccess. For the code request,
     * oldTime is also reset so a failed send does not count toward the 60-second limit.
     */
    @Override
    public void onError(int requestId, int errorCode) {
        if (requestId == 10) {
            verifyCodeGet = false;
            oldTime = -1;
            ToastUtil.showShortToast(mActivity, "验证码发送失败");
        } else if (requestId == 11) {
            pwdRest = false;
            ProgressDialogUtil.stopLoad();
            ToastUtil.showShortToast(mActivity, "密码重置失败");
        }
    }
}
