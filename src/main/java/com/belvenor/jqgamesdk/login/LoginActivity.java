/*
 * Runs the login screen. onCreate builds an AccountLoginModel and a LoginPresenter, then calls
 * autoLogin, which either adds the first-login form or shows the logging-in dialog. The dialog
 * posts delayedLoginTask on the handler, and that task later calls presenter.login. Tapping switch
 * account in the dialog cancels the task and shows the form instead. Once a login succeeds, a
 * presenter calls checkPermissionAndFinish, which either shows the float ball and finishes or adds
 * a fragment asking for overlay permission.
 */
package com.belvenor.jqgamesdk.login;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;

import com.belvenor.jqgamesdk.ball.request.RequestPermissionFragment;
import com.belvenor.jqgamesdk.base.BaseActivity;
import com.belvenor.jqgamesdk.common.SdkFlow;
import com.belvenor.jqgamesdk.login.first.FirstLoginFragment;
import com.belvenor.jqgamesdk.login.first.FirstLoginModel;
import com.belvenor.jqgamesdk.login.first.FirstLoginPresenter;
import com.belvenor.jqgamesdk.utils.FragmentUtil;
import com.belvenor.jqgamesdk.utils.SdkUtils;
import com.belvenor.jqgamesdk.utils.SpUtils;
import com.belvenor.jqgamesdk.utils.ToastUtils;
import com.belvenor.jqgamesdk.view.LoggingInDialog;

public class LoginActivity extends BaseActivity implements LoginContract.View {

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * delayedLoginTask runs on that thread; both the switch-account listener and onDestroy remove
     * it from here.
     */
    private Handler handler = new Handler();
    private LoginContract.Presenter presenter;
    private LoggingInDialog loggingInDialog;

    /**
     * Fires after the configured delay and performs the saved-account login. It reads presenter,
     * so setPresenter must have run first.
     */
    private Runnable delayedLoginTask = new Runnable() {
        @Override
        public void run() {
            presenter.login();
        }
    };


    public static void start(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void showFirstLogin() {
        FirstLoginFragment firstLoginFragment = FirstLoginFragment.newInstance();
        FirstLoginModel firstLoginModel = new FirstLoginModel();
        // The presenter's constructor calls setPresenter on the fragment, so the form keeps it
        // alive and no reference is stored here.
        new FirstLoginPresenter(firstLoginModel, firstLoginFragment);
        FragmentUtil.addFragment(getSupportFragmentManager(), firstLoginFragment,
                SdkUtils.getResourceId("content_fl", "id"));
    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void showLoggingIn() {
        // Removing the pending task before showing the form stops the saved-account login from
        // firing behind the form the user just chose.
        loggingInDialog = new LoggingInDialog(this, new LoggingInDialog.OnSwitchAccountListener() {
            @Override
            public void onClick(LoggingInDialog dialog) {
                handler.removeCallbacks(delayedLoginTask);
                showFirstLogin();
            }
        });
        loggingInDialog.show();
        // postDelayed takes milliseconds, so the integer resource delayed_login_duration is read
        // as a delay in milliseconds before the automatic login starts.
        handler.postDelayed(delayedLoginTask, SdkUtils.getInteger(SdkUtils.getResourceId("delayed_login_duration", "integer")));
    }

    @Override
    public void hideLoggingIn() {
        // loggingInDialog is null when showLoggingIn never ran, for example when autoLogin went
        // straight to the first-login form.
        if (loggingInDialog != null && loggingInDialog.isShowing()) {
            loggingInDialog.dismiss();
        }
    }

    /**
     * Below API 23 the float ball is shown and the activity finishes. On API 23 and up, with
     * overlay permission, it does the same. Without permission it adds RequestPermissionFragment
     * and leaves the activity open, unless the stored no-remind flag is true; then it finishes
     * without the ball.
     */
    public void checkPermissionAndFinish() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            SdkFlow.showFloatBall();
        } else {
            if (Settings.canDrawOverlays(SdkUtils.getContext())) {
                SdkFlow.showFloatBall();
                finish();
                return;
            }
            String key = SdkUtils.getString(SdkUtils.getResourceId("key_no_remind_again", "string"));
            boolean noRemindAgain = SpUtils.getInstance().getBoolean(key, false);
            if (!noRemindAgain) {
                FragmentUtil.addFragment(getSupportFragmentManager(), RequestPermissionFragment.newInstance(),
                        SdkUtils.getResourceId("content_fl", "id"));
                return;
            }
        }
        finish();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For a result with request code 100, the ball is shown only if overlay permission is now
        // granted, and the activity finishes in either case.
        if (100 == requestCode) {
            if (Settings.canDrawOverlays(SdkUtils.getContext())) {
                SdkFlow.showFloatBall();
            }
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SdkUtils.getResourceId("activity_fusion_login", "layout"));
        AccountLoginModel model = new AccountLoginModel();
        // The presenter constructor calls setPresenter before autoLogin runs, so presenter is
        // already set when delayedLoginTask reads it.
        new LoginPresenter(model, this).autoLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending automatic login so presenter.login cannot run after the activity is
        // gone.
        handler.removeCallbacks(delayedLoginTask);
    }

    /**
     * Back presses are swallowed, so this screen can only close through finish after a login or
     * the permission step.
     */
    @Override
    public void onBackPressed() {
        // Do Nothing
    }
}
