/*
 * Runs a one-tap registration popup that asks the server for a generated account as soon as it
 * opens. The constructor shows the UI, starts a loading dialog and sends the request. onSuccess,
 * for request id 4, shows the returned username and password and enables the button, which is
 * disabled until then. The button stores the credentials in shared preferences and opens
 * LoginPopWindow prefilled with them. The back button returns to login through checkLogin.
 */
package com.galdarel.sdk.window;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdarel.sdk.center.GMcenter;
import com.galdarel.sdk.data.ConfigInfo;
import com.galdarel.sdk.listener.LoginListener;
import com.galdarel.sdk.listener.PopWindowInterface;
import com.galdarel.sdk.util.ApiAsyncTask;
import com.galdarel.sdk.util.MarketAPI;
import com.galdarel.sdk.util.ProgressDialogUtil;
import com.galdarel.sdk.util.ScreenInfo;
import com.galdarel.sdk.util.ToastUtil;
import com.galdarel.sdk.util.Utils;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 一键注册: 服务端生成账号和密码, 显示给玩家, "进入游戏" 回到登录框并填好该账号.
 */
public class OneRegisterPopWindow implements ApiAsyncTask.ApiRequestListener {
    private Activity mActivity;
    private float scale;
    private PopupWindow mPopupWindow;
    private LoginListener mLoginListener;
    private ConfigInfo configInfo;
    private TextView textAccount;
    private Button button;
    /**
     * Set only from a successful reply; the button that reads them stays disabled until then.
     */
    private String username;
    private String password;

    public OneRegisterPopWindow(Activity activity, LoginListener loginListener, ConfigInfo mConfigInfo) {
        mActivity = activity;
        mLoginListener = loginListener;
        configInfo = mConfigInfo;
        scale = ScreenInfo.getScale(mActivity);
        if (!mActivity.isFinishing()) {
            mPopupWindow = BasePopBackground.show(mActivity, initUI(), scale);
            ProgressDialogUtil.startLoad(mActivity, "正在生成账号");
            // The request goes out only when the popup was shown. Its payload is Utils.getJsonInfo
            // with tag "oneregister" and empty credentials, passed through Utils.toEncode and then
            // URLEncoder. The reply arrives as request id 4.
            MarketAPI.oneRegister(mActivity, this, URLEncoder.encode(Utils.toEncode(
                    Utils.getJsonInfo("oneregister", mActivity, "", "", configInfo))));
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
        background.setTitle("一键注册");

        textAccount = new TextView(mActivity);
        textAccount.setTextColor(Color.WHITE);
        textAccount.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
        textAccount.setLineSpacing(10, 1);
        textAccount.setText("正在为您生成账号…");

        button = background.addBody(textAccount, "进入游戏", 130, 60);
        // Enabled only in onSuccess after both username and password are assigned, so the click
        // handler runs only once they are set.
        button.setEnabled(false);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                // Commits keys "u" and "p" to the "abc" preferences before opening the login
                // popup, which also receives the same values directly.
                SharedPreferences.Editor editor = mActivity.getSharedPreferences("abc", Activity.MODE_PRIVATE).edit();
                editor.putString("u", username);
                editor.putString("p", password);
                editor.commit();
                new LoginPopWindow(mActivity, true, username, password, mLoginListener, configInfo);
            }
        });

        return background;
    }

    /**
     * Ignores replies for other request ids. Only code 1 with both fields present fills the text
     * and enables the button. Any other code, or a parse error, including a missing field that
     * makes getString throw, ends in the failure toast and leaves the button disabled.
     */
    @Override
    public void onSuccess(int requestId, Object result) {
        if (requestId != 4) {
            return;
        }
        ProgressDialogUtil.stopLoad();
        try {
            JSONObject json = new JSONObject(Utils.jsonDecoder(result.toString()));
            if (json.getInt("code") == 1) {
                username = json.getString("username");
                password = json.getString("password");
                textAccount.setText("账号: " + username + "\n密码: " + password + "\n请牢记您的账号和密码");
                button.setEnabled(true);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ToastUtil.showShortToast(mActivity, "注册失败");
    }

    /**
     * A network failure for request id 4 stops the loading dialog and shows the failure toast; the
     * button stays disabled.
     */
    @Override
    public void onError(int requestId, int errorCode) {
        if (requestId == 4) {
            ProgressDialogUtil.stopLoad();
            ToastUtil.showShortToast(mActivity, "注册失败");
        }
    }
}
