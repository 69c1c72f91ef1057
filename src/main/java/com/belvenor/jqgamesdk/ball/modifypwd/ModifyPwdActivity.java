/*
 * Collects the old password and a new password typed twice, checks them locally and hands them to
 * a presenter that sends the change request. onCreate builds the model and the presenter, and the
 * presenter's constructor calls setPresenter back on this activity, so presenter is set before any
 * click can reach submitPassword. Replies come back through onModifySuccess and showError, and
 * both only show a toast. The activity stays open after a success and closes only through the
 * toolbar back icon.
 */
package com.belvenor.jqgamesdk.ball.modifypwd;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvenor.jqgamesdk.base.BaseActivity;
import com.belvenor.jqgamesdk.config.SdkConfig;
import com.belvenor.jqgamesdk.utils.HashUtils;
import com.belvenor.jqgamesdk.utils.SdkUtils;
import com.belvenor.jqgamesdk.utils.ToastUtils;
import com.belvenor.jqgamesdk.view.ClearableEditText;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener, ModifyPwdContract.View {

    private ClearableEditText oldPwdEt;
    private ClearableEditText newPwdEt;
    private ClearableEditText repeatPwdEt;
    private Button confirmBtn;
    private ImageView backIv;
    private TextView titleTv;
    private ModifyPwdContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SdkUtils.getResourceId("activity_modify_pwd", "layout"));
        ModifyPwdModel model = new ModifyPwdModel();
        // the presenter registers itself with this view
        new ModifyPwdPresenter(model, this);
        initViews();
    }

    /**
     * Views are found by resource name through SdkUtils, so every id string here must exist in the
     * activity_modify_pwd layout.
     */
    private void initViews() {
        backIv = findViewById(SdkUtils.getResourceId("toolbar_left_iv", "id"));
        titleTv = findViewById(SdkUtils.getResourceId("toolbar_tv", "id"));
        backIv.setImageDrawable(ContextCompat.getDrawable(SdkUtils.getContext(), SdkUtils.getResourceId("iv_back_toolbar", "drawable")));
        titleTv.setText(SdkUtils.getString(SdkUtils.getResourceId("password", "string")));
        oldPwdEt = (ClearableEditText) findViewById(SdkUtils.getResourceId("input_old_password_et", "id"));
        newPwdEt = (ClearableEditText) findViewById(SdkUtils.getResourceId("input_password_et", "id"));
        repeatPwdEt = (ClearableEditText) findViewById(SdkUtils.getResourceId("repeat_input_password_et", "id"));
        confirmBtn = (Button) findViewById(SdkUtils.getResourceId("confirm_bt", "id"));

        confirmBtn.setOnClickListener(this);
        backIv.setOnClickListener(this);
    }

    /**
     * Input is trimmed first, so "  abc  " counts as three characters and spaces alone count as
     * empty. The checks stop at the first failure with one toast each: empty fields, then length,
     * then mismatch.
     */
    private void submitPassword() {
        String oldPwd = oldPwdEt.getText().toString().trim();
        String newPwd = newPwdEt.getText().toString().trim();
        String repeatPwd = repeatPwdEt.getText().toString().trim();

        if (TextUtils.isEmpty(oldPwd)
                || TextUtils.isEmpty(newPwd)
                || TextUtils.isEmpty(repeatPwd)) {
            ToastUtils.show(SdkUtils.getString(SdkUtils.getResourceId("please_enter_the_pwd", "string")));
            return;
        }

        // The length rule applies to the new and repeated entries only; the old password need only
        // be non-empty. For example, a new entry and repeat of "12345" fail here with pwd_length
        // before equality is checked.
        if (newPwd.length() < 6
                || repeatPwd.length() < 6) {
            ToastUtils.show(SdkUtils.getString(SdkUtils.getResourceId("pwd_length", "string")));
            return;
        }

        if (!newPwd.equals(repeatPwd)) {
            showToast(SdkUtils.getString(SdkUtils.getResourceId("pwd_error","string")));
            return;
        }

        // The presenter receives HashUtils.encrypt's output for each password, along with the uid
        // taken from SdkConfig.
        String encryptOldPwd = HashUtils.encrypt(oldPwd);
        String encryptNewPwd = HashUtils.encrypt(newPwd);
        presenter.modifyPassword(SdkConfig.uid, encryptOldPwd, encryptNewPwd);
    }

    @Override
    public void onModifySuccess() {
        showToast(SdkUtils.getString(SdkUtils.getResourceId("modify_pwd_success", "string")));
    }

    @Override
    public void setPresenter(ModifyPwdContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError(String msg) {
        showToast(msg);
    }

    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void onClick(View view) {
        // Ids are resolved by name on each click and compared with the clicked view's id; a click
        // on any other view does nothing.
        int id = view.getId();
        if (id == SdkUtils.getResourceId("confirm_bt", "id")) {
            submitPassword();
        } else if (id == SdkUtils.getResourceId("toolbar_left_iv", "id")) {
            finish();
        }
    }
}
