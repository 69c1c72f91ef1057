/*
 * Shows the manual login form and hands its clicks to the presenter. The login button runs
 * validation, register and forget-password each add a new fragment with its own presenter to
 * content_fl, and the Facebook image starts the Facebook login through this fragment's
 * CallbackManager. After validation, showLoggingIn opens the dialog, calls hide() and posts
 * delayedLoginTask on the inherited handler; the task later calls presenter.accountLogin.
 * hideLoading and hideLoggingIn call show() again. On success, finishLogin hands control to
 * LoginActivity.checkPermissionAndFinish, so the hosting activity must be a LoginActivity.
 */
package com.belvenor.jqgamesdk.login.first;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.belvenor.jqgamesdk.base.BaseFragment;
import com.belvenor.jqgamesdk.login.LoginActivity;
import com.belvenor.jqgamesdk.login.first.FirstLoginContract.Presenter;
import com.belvenor.jqgamesdk.login.forgetpwd.ForgetPwdFragment;
import com.belvenor.jqgamesdk.login.forgetpwd.ForgetPwdModel;
import com.belvenor.jqgamesdk.login.forgetpwd.ForgetPwdPresenter;
import com.belvenor.jqgamesdk.login.register.JqAccountRegisterFragment;
import com.belvenor.jqgamesdk.login.register.RegisterModel;
import com.belvenor.jqgamesdk.login.register.RegisterPresenter;
import com.belvenor.jqgamesdk.utils.FragmentUtil;
import com.belvenor.jqgamesdk.utils.SdkUtils;
import com.belvenor.jqgamesdk.utils.ToastUtils;
import com.belvenor.jqgamesdk.view.LoggingInDialog;

public class FirstLoginFragment extends BaseFragment implements View.OnClickListener, FirstLoginContract.View {

    private EditText accountInput, passwordInput;
    private Button loginButton;
    private TextView registerTextView;
    private ImageView facebookLoginImage;
    private TextView forgetPwdTextView;
    /**
     * Passed to presenter.facebookLogin. It only receives the Facebook login result because
     * onActivityResult forwards every result to it.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();
    private Presenter presenter;
    private LoggingInDialog loggingInDialog;

    /**
     * accountLogin reads the account and password fields when this runs, not when the button was
     * pressed.
     */
    private Runnable delayedLoginTask = new Runnable() {
        @Override
        public void run() {
            presenter.accountLogin();
        }
    };

    private void bindViews(View v) {
        accountInput = (EditText) v.findViewById(SdkUtils.getResourceId("account_et", "id"));
        passwordInput = (EditText) v.findViewById(SdkUtils.getResourceId("pwd_et", "id"));
        loginButton = (Button) v.findViewById(SdkUtils.getResourceId("login_btn", "id"));
        registerTextView = (TextView) v.findViewById(SdkUtils.getResourceId("register_account_tv", "id"));
        facebookLoginImage = (ImageView) v.findViewById(SdkUtils.getResourceId("fb_login_iv", "id"));
        forgetPwdTextView = (TextView) v.findViewById(SdkUtils.getResourceId("forget_pwd_tv", "id"));

        // All four views share this fragment as their listener, and onClick tells them apart by
        // id.
        loginButton.setOnClickListener(this);
        registerTextView.setOnClickListener(this);
        facebookLoginImage.setOnClickListener(this);
        forgetPwdTextView.setOnClickListener(this);
    }

    public static FirstLoginFragment newInstance() {
        return new FirstLoginFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(SdkUtils.getResourceId("fragment_first_login", "layout"), container, false);
        bindViews(view);
        return view;
    }

    private void openRegister() {

        JqAccountRegisterFragment registerFragment = JqAccountRegisterFragment.newInstance();
        RegisterModel registerModel = new RegisterModel();
        // The RegisterPresenter constructor attaches itself to the fragment, so no reference is
        // kept.
        new RegisterPresenter(registerModel, registerFragment);
        // getFragmentManager is the manager holding this fragment, so the new screen goes into the
        // same content_fl container the activity uses.
        FragmentUtil.addFragment(getFragmentManager(), registerFragment, SdkUtils.getResourceId("content_fl", "id"));
    }

    private void openForgetPwd() {
        ForgetPwdFragment forgetPwdFragment = ForgetPwdFragment.newInstance();
        ForgetPwdModel forgetPwdModel = new ForgetPwdModel();
        new ForgetPwdPresenter(forgetPwdModel, forgetPwdFragment);
        FragmentUtil.addFragment(getFragmentManager(), forgetPwdFragment, SdkUtils.getResourceId("content_fl", "id"));
    }

    @Override
    public String getAccount() {
        // Both fields are trimmed, so validation and the request never see leading or trailing
        // spaces; an all-space entry becomes empty.
        return accountInput.getText().toString().trim();
    }

    @Override
    public void setPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public String getPassword() {
        return passwordInput.getText().toString().trim();
    }

    @Override
    public void showLoggingIn() {
        // Switch account cancels the pending account login and calls show() to bring the form
        // back.
        loggingInDialog = new LoggingInDialog(activity, new LoggingInDialog.OnSwitchAccountListener() {
            @Override
            public void onClick(LoggingInDialog dialog) {
                handler.removeCallbacks(delayedLoginTask);
                show();
            }
        });
        loggingInDialog.show();
        // hide() runs before the task is posted, so the form is hidden for the whole delay and the
        // request.
        hide();
        handler.postDelayed(delayedLoginTask, SdkUtils.getInteger(SdkUtils.getResourceId("delayed_login_duration", "integer")));
    }

    @Override
    public void hideLoading() {
        show();
    }

    @Override
    public void hideLoggingIn() {
        // The Facebook path calls this without showLoggingIn having run, so the dialog may be
        // null. show() runs in every case to restore the form.
        if (loggingInDialog != null && loggingInDialog.isShowing()) {
            loggingInDialog.dismiss();
        }
        show();
    }

    @Override
    public void showProgress() {
        hide();
    }

    @Override
    public void finishLogin() {
        ((LoginActivity) activity).checkPermissionAndFinish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The CallbackManager gets the result before super so the registered FacebookCallback
        // fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Resource ids are looked up by name at runtime and are not constant expressions, so they
        // cannot be switch cases; an if chain compares them instead.
        int id = view.getId();
        if (id == SdkUtils.getResourceId("login_btn", "id")) {
            presenter.validateAndLogin();
        } else if (id == SdkUtils.getResourceId("register_account_tv", "id")) {
            openRegister();
        } else if (id == SdkUtils.getResourceId("fb_login_iv", "id")) {
            presenter.facebookLogin(callbackManager);
        } else if (id == SdkUtils.getResourceId("forget_pwd_tv", "id")) {
            openForgetPwd();
        }
    }
}
