/*
 * Fragment view of the register form. A click goes to the presenter's validateInput; showLoading
 * both disables the button and starts register, so this view starts registration only from
 * showLoading. closePage leaves the form through LoginActivity's checkPermissionAndFinish.
 */
package com.belvenor.jqgamesdk.login.register;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belvenor.jqgamesdk.base.BaseFragment;
import com.belvenor.jqgamesdk.login.LoginActivity;
import com.belvenor.jqgamesdk.utils.SdkUtils;
import com.belvenor.jqgamesdk.utils.ToastUtils;

/**
 * Register form: account, password and an optional email. A valid form is registered and logged
 * in; the button stays disabled while the request runs.
 */
public class JqAccountRegisterFragment extends BaseFragment implements RegisterContract.View, View.OnClickListener {

    private EditText accountInput, passwordInput, emailInput;
    private Button registerButton;
    private RegisterContract.Presenter presenter;

    public static JqAccountRegisterFragment newInstance() {
        return new JqAccountRegisterFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Ids are passed as name and type strings to SdkUtils.getResourceId, so these names must
        // match the layout's resources.
        View view = inflater.inflate(SdkUtils.getResourceId("fragment_register", "layout"), container, false);
        view.setOnTouchListener(this);
        accountInput = (EditText) view.findViewById(SdkUtils.getResourceId("account_et", "id"));
        passwordInput = (EditText) view.findViewById(SdkUtils.getResourceId("pwd_et", "id"));
        emailInput = (EditText) view.findViewById(SdkUtils.getResourceId("email_et", "id"));
        registerButton = (Button) view.findViewById(SdkUtils.getResourceId("register_btn", "id"));
        registerButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only validation starts here; the request itself follows from showLoading.
        presenter.validateInput();
    }

    @Override
    public String getAccount() {
        return accountInput.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        // The password is trimmed too, so "abc " is sent as "abc".
        return passwordInput.getText().toString().trim();
    }

    @Override
    public String getEmail() {
        // May be empty, since the email is optional; trimming turns spaces alone into an empty
        // string.
        return emailInput.getText().toString().trim();
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    // validateInput只在输入合法时调用，随后发起注册
    @Override
    public void showLoading() {
        registerButton.setEnabled(false);
        // Calling showLoading therefore always starts a request: this view cannot show loading
        // without registering.
        presenter.register();
    }

    @Override
    public void hideLoading() {
        // Clicks work again once this runs.
        registerButton.setEnabled(true);
    }

    @Override
    public void closePage() {
        ((LoginActivity) activity).checkPermissionAndFinish();
    }

    @Override
    public void setPresenter(RegisterContract.Presenter presenter) {
        // Must be set before the first click, as onClick and showLoading use it without a null
        // check.
        this.presenter = presenter;
    }
}
