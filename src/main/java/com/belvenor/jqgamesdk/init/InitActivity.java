/*
 * Runs SDK initialization behind a full-screen splash animation and reports the result through
 * SdkFlow.initCallBack. onCreate records the app's declared activity names, registers app-wide
 * lifecycle callbacks that decide where the float ball shows, and posts work to
 * SdkFlow.workerHandler. That work reads the advertising id and the device id, asking for
 * READ_PHONE_STATE first if needed, and then requests init from the server. The server response
 * selects a closed-game, forced-update, optional-update or normal path, and each of these ends in
 * notifyInitSuccess or notifyInitFail. The activity finishes only after both the init result and
 * the splash animation are done, tracked by two flags.
 */
package com.belvenor.jqgamesdk.init;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.CustomTabActivity;
import com.facebook.FacebookActivity;
import com.belvenor.jqgamesdk.ball.UserCenterActivity;
import com.belvenor.jqgamesdk.ball.email.BindOrUnbindEmailActivity;
import com.belvenor.jqgamesdk.ball.modifypwd.ModifyPwdActivity;
import com.belvenor.jqgamesdk.base.BaseActivity;
import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.bean.result.ResultInitBody;
import com.belvenor.jqgamesdk.common.SdkFlow;
import com.belvenor.jqgamesdk.config.SdkConfig;
import com.belvenor.jqgamesdk.login.LoginActivity;
import com.belvenor.jqgamesdk.pay.PayActivity;
import com.belvenor.jqgamesdk.utils.RetrofitUtils;
import com.belvenor.jqgamesdk.utils.DeviceInfo;
import com.belvenor.jqgamesdk.utils.Logger;
import com.belvenor.jqgamesdk.utils.RequestBuilder;
import com.belvenor.jqgamesdk.utils.ToastUtils;
import com.belvenor.jqgamesdk.utils.SdkUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InitActivity extends BaseActivity {

    /**
     * installedActivities holds every activity class name declared in the app's package;
     * sdkActivities lists the SDK's own screens. Both are read on every activity resume.
     */
    private List<String> installedActivities;
    private List<String> sdkActivities;

    /**
     * Set by the init result and by the splash animation end respectively; finishIfReady needs
     * both.
     */
    private boolean initFinished = false;
    private boolean splashFinished = false;

    /**
     * Registered on the Application, so these callbacks receive events for every activity in the
     * app, not only this one.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The ball is first made visible, then hidden again for excluded screens. Example:
            // LoginActivity is in both lists, so it is hidden, while a game activity declared in
            // the package and not in sdkActivities keeps it visible.
            SdkFlow.restoreFloatBall();
            // 悬浮球只在本应用中非SDK的Activity上显示
            String currentActivityName = activity.getClass().getName();
            if (!installedActivities.contains(currentActivityName)
                    || sdkActivities.contains(currentActivityName)) {
                SdkFlow.hideFloatBall();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Checked on every stop so the ball is hidden once the app leaves the foreground; the
            // next resume above restores it.
            if (!SdkUtils.isAppInForeground()) {
                SdkFlow.hideFloatBall();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SdkUtils.getResourceId("activity_init", "layout"));
        // 记录当前应用安装过的Activity名
        loadActivityNames();
        // 注册Activity生命周期监听
        getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // This runs on the worker thread, off the UI thread. If the permission is missing it
        // requests it with code 1 and returns, and init then continues in
        // onRequestPermissionsResult.
        SdkFlow.workerHandler.post(new Runnable() {
            @Override
            public void run() {
                SdkConfig.advertisingId = SdkUtils.getAdvertisingId();
                // 判断是否有获取设备信息的权限
                if (ContextCompat.checkSelfPermission(InitActivity.this,
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(InitActivity.this,
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            1);
                    return;
                }
                String deviceId = DeviceInfo.getDeviceId();
                // A null or empty id is stored as an empty string, so SdkConfig.deviceId is never
                // null on this path.
                SdkConfig.deviceId = !TextUtils.isEmpty(deviceId) ? deviceId : "";
                requestInit();
            }
        });

        // The splash starts at once on the UI thread while the worker task runs, so either may
        // finish first.
        showSplash();
    }

    @Override
    public void onBackPressed() {
        // 禁用返回键
    }

    private void loadActivityNames() {
        installedActivities = new ArrayList<>();
        try {
            PackageInfo packageInfo =
                    SdkUtils.getContext().getPackageManager()
                            .getPackageInfo(
                                    SdkUtils.getContext().getPackageName(),
                                    PackageManager.GET_ACTIVITIES
                            );
            ActivityInfo[] activities = packageInfo.activities;
            // If the package lookup fails the list stays empty, and the resume check then treats
            // every activity as foreign and hides the ball.
            for (ActivityInfo activityInfo : activities) {
                installedActivities.add(activityInfo.name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        sdkActivities = new ArrayList<>();
        sdkActivities.add(InitActivity.class.getName());
        sdkActivities.add(PayActivity.class.getName());
        sdkActivities.add(LoginActivity.class.getName());
        sdkActivities.add(UserCenterActivity.class.getName());
        sdkActivities.add(ModifyPwdActivity.class.getName());
        sdkActivities.add(BindOrUnbindEmailActivity.class.getName());
        sdkActivities.add(FacebookActivity.class.getName());
        sdkActivities.add(CustomTabActivity.class.getName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied or cancelled request leaves deviceId empty, and init still proceeds.
        String deviceId = "";
        // Code 1 matches the request in onCreate, and the length check covers an empty result
        // array. On this path requestInit is called from the UI thread rather than the worker.
        if (1 == requestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            String phoneId = DeviceInfo.getDeviceId();
            if (!TextUtils.isEmpty(phoneId)) {
                deviceId = phoneId;
            }
        }
        SdkConfig.deviceId = deviceId;
        requestInit();
    }

    private void showSplash() {
        // The splash view is added directly to the decor view over the whole window and is removed
        // once its animator ends.
        final FrameLayout decorView = (FrameLayout)InitActivity.this.getWindow().getDecorView();
        final View splashView = LayoutInflater.from(InitActivity.this).inflate(SdkUtils.getResourceId("anim_splash", "layout"), decorView, false);
        // 拦截Splash下层的触摸事件
        splashView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        decorView.addView(splashView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // The animator is loaded by resource name; its end is the only place that sets
        // splashFinished.
        Animator animator = AnimatorInflater.loadAnimator(InitActivity.this, SdkUtils.getResourceId("splash", "animator"));
        animator.setTarget(splashView);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                decorView.removeView(splashView);

                splashFinished = true;
                finishIfReady();
            }
        });
        animator.start();
    }

    private void requestInit() {

        // Every outcome of the request ends in exactly one of notifyInitSuccess or notifyInitFail,
        // except the update paths, which wait for a dialog button.
        RetrofitUtils.getInstance().init(RequestBuilder.getInstance().initJson(), new Observer<ResultContent<ResultInitBody>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResultContent<ResultInitBody> resultContent) {
                // "00000" is success, and "30046" is a banned player, which is reported as
                // failure. Any other code and a network error also report failure.
                switch (resultContent.getHead().getResponseCode()) {
                    case "00000":
                        handleInitResult(resultContent.getBody());
                        break;
                    case "30046":
                        ToastUtils.showToast(SdkUtils.getResourceId("player_is_banned", "string"));
                        notifyInitFail();
                        break;
                    default:
                        notifyInitFail();
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                notifyInitFail();
            }

            @Override
            public void onComplete() {

            }
        });

    }

    private void handleInitResult(ResultInitBody initResult) {
        SdkConfig.fcHomePage = initResult.getFcHomePage();
        try {
            // A missing key throws JSONException at its getString call, leaving that token and the
            // later ones unset; init still continues below.
            JSONObject jsonObject = new JSONObject(initResult.getThirdPartyPrams());
            // 后台提供
            SdkConfig.adjustRegisterToken = jsonObject.getString(SdkUtils.getString(SdkUtils.getResourceId("key_adjust_register", "string")));
            SdkConfig.adjustLoginToken = jsonObject.getString(SdkUtils.getString(SdkUtils.getResourceId("key_adjust_login", "string")));
            SdkConfig.adjustPurchaseToken = jsonObject.getString(SdkUtils.getString(SdkUtils.getResourceId("key_adjust_purchase", "string")));
            SdkConfig.adjustFbLoginToken = jsonObject.getString(SdkUtils.getString(SdkUtils.getResourceId("key_adjust_fb_login", "string")));

            Logger.log("$adjust","sAdjustRegister:"+SdkConfig.adjustRegisterToken);
            Logger.log("$adjust","sAdjustLogin:"+SdkConfig.adjustLoginToken);
            Logger.log("$adjust","sAdjustPurchase:"+SdkConfig.adjustPurchaseToken);
            Logger.log("$adjust","sAdjustFbLogin:"+SdkConfig.adjustFbLoginToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The checks run in order: the close state wins over any update, and forced update "2" is
        // checked before optional "1". Example: closeState "0" and updateState "2" show the forced
        // dialog without applying config. updateState "1" applies config now and reports success
        // after either button.
        if ("1".equals(initResult.getCloseState())) {
            // 游戏已关闭
            openUrl(initResult.getCloseUrl());
            notifyInitFail();
        } else if ("2".equals(initResult.getUpdateState())) {
            // 游戏有强制更新
            showUpdateDialog(initResult.getUpdateUrl());
        } else if ("1".equals(initResult.getUpdateState())) {
            // 游戏有可选更新
            showOptionalUpdateDialog(initResult.getUpdateUrl());
            applyInitConfig(initResult);
        } else {
            // 游戏无更新
            applyInitConfig(initResult);
            notifyInitSuccess();
        }
    }

    /**
     * isFloatDisabled is read by SdkFlow.showFloatBall. linkTel holds the phone number that
     * BaseFragment formats into the customer-service text.
     */
    private void applyInitConfig(ResultInitBody initResult) {
        // 是否隐藏悬浮球
        SdkConfig.isFloatDisabled = "1".equals(initResult.getIsFloatDisable());
        // QQ链接
        SdkConfig.linkQq = initResult.getLinkQq();
        // 客服电话号码
        SdkConfig.linkTel = initResult.getLinkTel();
    }

    private void openUrl(final String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri contentUrl = Uri.parse(url);
        intent.setData(contentUrl);
        // This targets that browser component explicitly; on a device without it the system
        // picks a handler.
        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        // resolveActivity returns null when that component is absent, and clearing it makes the
        // intent implicit again.
        if (getPackageManager().resolveActivity(intent, 0) == null) {
            intent.setComponent(null);
        }
        startActivity(intent);
    }

    private void showUpdateDialog(final String url) {
        // The dialog cannot be cancelled and has only one button, so init reports failure only
        // after the user taps update.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(SdkUtils.getResourceId("update_title", "string"))
                .setCancelable(false)
                .setPositiveButton(SdkUtils.getResourceId("update", "string"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openUrl(url);
                                notifyInitFail();
                            }
                        })
                .create();
        dialog.show();
    }

    private void showOptionalUpdateDialog(final String url) {
        // Both buttons report success; the config was already applied by handleInitResult before
        // this dialog appeared.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(SdkUtils.getResourceId("update_title", "string"))
                .setCancelable(false)
                .setPositiveButton(SdkUtils.getResourceId("update", "string"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openUrl(url);
                                notifyInitSuccess();
                            }
                        })
                .setNegativeButton(SdkUtils.getResourceId("cancel", "string"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                notifyInitSuccess();
                            }
                        })
                .create();
        dialog.show();
    }

    private void notifyInitSuccess() {
        // Forwarding to SdkFlow.initCallBack sets initSucceeded before this activity marks its own
        // init as finished.
        SdkFlow.initCallBack.onSuccess(SdkUtils.getString(SdkUtils.getResourceId("init_success", "string")));

        initFinished = true;
        finishIfReady();
    }

    private void notifyInitFail() {
        SdkFlow.initCallBack.onFail(SdkUtils.getString(SdkUtils.getResourceId("init_fail", "string")));

        initFinished = true;
        finishIfReady();
    }

    private void finishIfReady() {
        // Called from both the init path and the splash end, so whichever finishes second closes
        // the activity. Example: the splash ends first, so initFinished is still false and nothing
        // happens; the later server answer then finishes. isFinishing prevents a second finish
        // call.
        if (!isFinishing() && initFinished && splashFinished) {
            finish();
        }
    }

}
