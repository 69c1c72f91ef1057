/*
 * Shows the account name and whether email and Facebook are bound, and opens the email-binding or
 * password screens or starts a Facebook bind. The constructor creates the presenter and a Facebook
 * CallbackManager. onCreate asks the presenter to fetch binding status, and the presenter writes
 * the flags into SdkConfig and calls updateBindingState. Login results reach onActivityResult and
 * are forwarded to the CallbackManager, so the callback the presenter registered fires. Binding
 * labels are refreshed on every resume and after each presenter update.
 */
package com.belvenor.jqgamesdk.ball.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.belvenor.jqgamesdk.ball.email.BindOrUnbindEmailActivity;
import com.belvenor.jqgamesdk.ball.modifypwd.ModifyPwdActivity;
import com.belvenor.jqgamesdk.base.BaseFragment;
import com.belvenor.jqgamesdk.config.SdkConfig;
import com.belvenor.jqgamesdk.utils.Logger;
import com.belvenor.jqgamesdk.utils.SdkUtils;
import com.belvenor.jqgamesdk.utils.ToastUtils;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener,
        UserCenterContract.View {
    private TextView accountTv;
    private TextView emailStateTv;
    private TextView facebookStateTv;

    private UserCenterContract.Presenter presenter;

    private CallbackManager callbackManager;

    public UserCenterFragment() {
        // The presenter's constructor calls setPresenter on this fragment, which ignores it; this
        // field is set from the constructor's result instead.
        presenter = new UserCenterPresenter(this);
        // Kept for the fragment's lifetime, so the same manager that presenter.login registers
        // with receives the login result.
        callbackManager = CallbackManager.Factory.create();
    }

    private void initViews(View view) {
        view.findViewById(SdkUtils.getResourceId("rl_password", "id")).setOnClickListener(this);
        view.findViewById(SdkUtils.getResourceId("rl_binding_email", "id")).setOnClickListener(this);
        view.findViewById(SdkUtils.getResourceId("rl_binding_facebook", "id")).setOnClickListener(this);
        accountTv = view.findViewById(SdkUtils.getResourceId("uid_center_tv", "id"));
        // SdkConfig.account is read once, when the view is built.
        accountTv.setText(SdkConfig.account);
        emailStateTv = view.findViewById(SdkUtils.getResourceId("email_center_tv", "id"));
        facebookStateTv = view.findViewById(SdkUtils.getResourceId("facebook_state", "id"));

    }

    @Override
    public void setPresenter(UserCenterContract.Presenter presenter) {
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void updateBindingState() {
        // Server replies can arrive before the view exists or after the fragment pauses; the guard
        // skips them then, and onResume calls this again so the labels catch up.
        if (!isResumed()) {
            return;
        }
        // SdkConfig.isBindEmail and SdkConfig.isBindFacebook are both set by the presenter.
        if (SdkConfig.isBindEmail) {
            emailStateTv.setText(SdkUtils.getString(SdkUtils.getResourceId("binding_text", "string")));
            emailStateTv.setTextColor(SdkUtils.getColor(SdkUtils.getResourceId("bottom_tv_item_textcolor_pressed", "color")));
        } else {
            emailStateTv.setText(SdkUtils.getString(SdkUtils.getResourceId("user_center_binding_text", "string")));
            emailStateTv.setTextColor(SdkUtils.getColor(SdkUtils.getResourceId("bottom_tv_item_textcolor_normal", "color")));
        }
        if (SdkConfig.isBindFacebook) {
            facebookStateTv.setText(SdkUtils.getString(SdkUtils.getResourceId("binding_text", "string")));
            facebookStateTv.setTextColor(SdkUtils.getColor(SdkUtils.getResourceId("bottom_tv_item_textcolor_pressed", "color")));
        } else {
            facebookStateTv.setText(SdkUtils.getString(SdkUtils.getResourceId("user_center_binding_text", "string")));
            facebookStateTv.setTextColor(SdkUtils.getColor(SdkUtils.getResourceId("bottom_tv_item_textcolor_normal", "color")));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handing the result to the CallbackManager is what delivers the Facebook login outcome to
        // the presenter's registered callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The email and password rows open activities. The Facebook row starts a login only when
        // no Facebook account is bound yet, and it returns before startActivity because it opens
        // no screen of its own.
        Intent intent = null;
        int id = v.getId();

        if (id == SdkUtils.getResourceId("rl_binding_email", "id")) {
            intent = new Intent(getActivity(), BindOrUnbindEmailActivity.class);
        } else if (id == SdkUtils.getResourceId("rl_password", "id")) {
            intent = new Intent(getActivity(), ModifyPwdActivity.class);
        } else if (id == SdkUtils.getResourceId("rl_binding_facebook", "id")) {
            if (SdkConfig.isBindFacebook) return;
            presenter.login(callbackManager);
            return;
        } else {
            return;
        }

        startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Issued before the view exists, so the reply is shown through updateBindingState once the
        // fragment is resumed.
        presenter.checkBindStatus();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's params are not resolved against a
        // container.
        View view = inflater.inflate(SdkUtils.getResourceId("fragment_usercenter", "layout"), null);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 禁止返回键
        getView().setFocusableInTouchMode(true);
        // The root must hold focus to get key events; releases of back are swallowed so back does
        // nothing here.
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                if (KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode) return true;
                return false;
            }
        });

        Logger.log("$UserCenter", "isResumed:" + isResumed());
        // Labels are redrawn from SdkConfig each time the fragment comes to the front, for example
        // after returning from the email-binding screen.
        updateBindingState();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
