/*
 * Fragment view for the forgotten-password form. It inflates its layout by resource name, forwards
 * each button click to the presenter and returns trimmed input when asked; it keeps no request
 * state itself.
 */
package com.belvenor.jqgamesdk.login.forgetpwd;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belvenor.jqgamesdk.base.BaseFragment;
import com.belvenor.jqgamesdk.utils.SdkUtils;
import com.belvenor.jqgamesdk.utils.ToastUtils;

/**
 * Forgotten-password form: the account and its email are sent; the button stays disabled while
 * the request runs.
 */
public class ForgetPwdFragment extends BaseFragment implements ForgetPwdContract.View, View.OnClickListener {

    private EditText accountInput, emailInput;
    private Button submitButton;
    private ForgetPwdContract.Presenter presenter;

    public static ForgetPwdFragment newInstance() {
        return new ForgetPwdFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Layout and view ids come from SdkUtils.getResourceId by name and type, not from R, so
        // these names must match the resource files.
        View view = inflater.inflate(SdkUtils.getResourceId("fragment_forget_pwd", "layout"), container, false);
        view.setOnTouchListener(this);
        accountInput = (EditText) view.findViewById(SdkUtils.getResourceId("account_et", "id"));
        emailInput = (EditText) view.findViewById(SdkUtils.getResourceId("email_et", "id"));
        submitButton = (Button) view.findViewById(SdkUtils.getResourceId("submit_btn", "id"));
        submitButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // setPresenter must have run before the first click, or presenter is still null here.
        presenter.submit();
    }

    @Override
    public String getAccount() {
        // Trimmed, so " name " is sent as "name" and an entry of spaces alone comes back empty.
        return accountInput.getText().toString().trim();
    }

    @Override
    public String getEmail() {
        return emailInput.getText().toString().trim();
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void showLoading() {
        // A disabled button ignores clicks, so no second submit starts until hideLoading runs.
        submitButton.setEnabled(false);
    }

    @Override
    public void hideLoading() {
        submitButton.setEnabled(true);
    }

    @Override
    public void setPresenter(ForgetPwdContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
