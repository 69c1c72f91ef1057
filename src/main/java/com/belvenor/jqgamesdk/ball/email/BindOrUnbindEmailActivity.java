/*
 * Lets the user bind an email to the account in SdkConfig.uid or unbind the current one, each
 * confirmed by a code sent to that email. onCreate builds the model and presenter, and the
 * presenter hands itself back through setPresenter. Clicks go to sendVerificationCode or
 * submitBinding, which check the input and call the presenter. The presenter calls back into this
 * view to start the code countdown, show toasts, or on success flip SdkConfig.isBindEmail and
 * finish. The countdown timer is the only state that outlives a call, and onDestroy cancels it.
 */
package com.belvenor.jqgamesdk.ball.email;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvenor.jqgamesdk.base.BaseActivity;
import com.belvenor.jqgamesdk.config.SdkConfig;
import com.belvenor.jqgamesdk.utils.SdkUtils;
import com.belvenor.jqgamesdk.utils.ToastUtils;
import com.belvenor.jqgamesdk.view.ClearableEditText;

/**
 * One screen for both binding and unbinding. The mode comes from SdkConfig.isBindEmail, which is
 * read again at each step rather than cached.
 */
public class BindOrUnbindEmailActivity extends BaseActivity implements EmailBindContract.EmailBindView, View.OnClickListener {

    private EmailBindContract.EmailPresenter presenter;

    // 邮件输入框和验证码输入框
    private ClearableEditText emailInput;
    private ClearableEditText codeInput;

    // 绑定 解绑按钮 获取验证码按钮
    private Button bindButton;
    private Button codeButton;

    // 标题栏，后退按钮
    private TextView titleText;
    private ImageView backButton;

    // 验证码倒计时，界面销毁时取消
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle save) {
        super.onCreate(save);
        setContentView(SdkUtils.getResourceId("activity_bind_email", "layout"));

        EmailModel model = new EmailModel();
        // The presenter is not kept here: its constructor calls setPresenter, which fills the
        // presenter field before any click can use it.
        new EmailBindPresenter(model, this);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching the button after the activity is
        // gone.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    private void initViews() {
        backButton = findViewById(SdkUtils.getResourceId("toolbar_left_iv", "id"));
        titleText = findViewById(SdkUtils.getResourceId("toolbar_tv", "id"));
        backButton.setImageDrawable(ContextCompat.getDrawable(SdkUtils.getContext(), SdkUtils.getResourceId("iv_back_toolbar", "drawable")));

        codeButton = findViewById(SdkUtils.getResourceId("get_verification_code_btn", "id"));
        bindButton = findViewById(SdkUtils.getResourceId("binding_email_bt", "id"));
        // Title and button text are set once from the current mode; each success path finishes the
        // screen, so they never need updating.
        if (isEmailBound()) {
            titleText.setText(SdkUtils.getString(SdkUtils.getResourceId("untie_email", "string")));
            bindButton.setText(SdkUtils.getString(SdkUtils.getResourceId("untie_button", "string")));
        } else {
            titleText.setText(SdkUtils.getString(SdkUtils.getResourceId("email", "string")));
            bindButton.setText(SdkUtils.getString(SdkUtils.getResourceId("binding_button", "string")));
        }

        emailInput = findViewById(SdkUtils.getResourceId("input_email_et", "id"));
        codeInput = findViewById(SdkUtils.getResourceId("verification_code_et", "id"));
        // Prefills the field with the stored address from SdkConfig.email.
        emailInput.setText(SdkConfig.email);

        codeButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void sendVerificationCode() {
        String email = emailInput.getText().toString().trim();

        // Only emptiness is checked before sending; the format check with isValidEmail runs at
        // submit.
        if (TextUtils.isEmpty(email)) {
            showToast(SdkUtils.getString(SdkUtils.getResourceId("put_email_edittext", "string")));
            return;
        }

        // The type handed to the presenter is "2" in unbind mode and "1" in bind mode.
        if (isEmailBound()) {
            // 发送解绑类型验证码
            presenter.sendCode(email, "2");
        } else {
            // 发送绑定类型验证码
            presenter.sendCode(email, "1");
        }
    }

    private void submitBinding() {
        String email = emailInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();

        // The format check runs in both modes, so unbinding still needs a well-formed address in
        // the field.
        if (!SdkUtils.isValidEmail(email)) {
            ToastUtils.show(SdkUtils.getString(SdkUtils.getResourceId("not_email", "string")));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showToast(SdkUtils.getString(SdkUtils.getResourceId("please_enter_verification_code", "string")));
            return;
        }

        // Unbinding sends only uid and code, so the typed email is ignored in that mode.
        if (isEmailBound()) {
            // 提交解绑
            presenter.unbindEmail(SdkConfig.uid, code);
        } else {
            // 提交绑定
            presenter.bindEmail(SdkConfig.uid, email, code);
        }
    }

    /**
     * Undoes startCountDown: re-enables the button, puts back the width startCountDown saved, and
     * restores the normal colors and label.
     */
    private void restoreCodeButton(int originalWidth) {
        codeButton.setEnabled(true);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) codeButton.getLayoutParams();
        params.width = originalWidth;
        codeButton.setBackgroundColor(SdkUtils.getColor(SdkUtils.getResourceId("bt_bg", "color")));
        codeButton.setTextColor(Color.WHITE);
        codeButton.requestLayout();
        codeButton.setText(SdkUtils.getString(SdkUtils.getResourceId("get_verification_code", "string")));
    }

    @Override
    public void onBindSuccess() {
        // Success flips the bound flag, so the next opening shows the other mode.
        SdkConfig.isBindEmail = true;
        showToast(SdkUtils.getString(SdkUtils.getResourceId("bing_success", "string")));
        finish();
    }

    @Override
    public void onUnbindSuccess(String msg) {
        // Clearing the flag makes the next opening show bind mode.
        SdkConfig.isBindEmail = false;
        showToast(msg);
        finish();
    }

    @Override
    public void setPresenter(EmailBindContract.EmailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void startCountDown() {
        // The button stays disabled for the whole countdown, so a second tap cannot start another
        // timer or request.
        codeButton.setEnabled(false);
        codeButton.setTextColor(Color.BLACK);
        codeButton.setBackgroundColor(Color.WHITE);
        // Shows the full count at once, before the timer's first tick.
        codeButton.setText(SdkUtils.getInteger(SdkUtils.getResourceId("sms_count_down", "integer")) + "");

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) codeButton.getLayoutParams();
        // The width before widening is kept in a final local so onFinish can put it back.
        final int originalWidth = params.width;
        params.width = (int) SdkUtils.getDimension(SdkUtils.getResourceId("btn_count_down_width", "dimen"));
        codeButton.requestLayout();

        // With sms_count_down at 60, the timer runs 60000 ms and ticks every 1000 ms.
        countDownTimer = new CountDownTimer(SdkUtils.getInteger(SdkUtils.getResourceId("sms_count_down", "integer")) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 45500 ms left shows 45.
                codeButton.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                // 重置按钮
                restoreCodeButton(originalWidth);
            }
        }.start();
    }

    @Override
    public void showUnbindError(String msg) {
        showToast(msg);
    }

    public boolean isEmailBound() {
        // Reads the static flag on every call, so a success callback's change is seen at once.
        return SdkConfig.isBindEmail;
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void showSendSuccess(String msg) {
        showToast(msg);
    }

    @Override
    public void showSendError(String msg) {
        showToast(msg);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Ids are looked up by name at runtime, so they are not constants and cannot be switch
        // cases; each branch compares against a fresh lookup.
        if (id == SdkUtils.getResourceId("binding_email_bt", "id")) {
            submitBinding();
        } else if (id == SdkUtils.getResourceId("get_verification_code_btn", "id")) {
            sendVerificationCode();
        } else if (id == SdkUtils.getResourceId("toolbar_left_iv", "id")) {
            BindOrUnbindEmailActivity.this.finish();
        }
    }

}
