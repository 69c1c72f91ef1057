/*
 * Holds the SDK's static session state and the entry points that run in order. openInitActivity
 * starts the init screen, and that screen reports through initCallBack, which sets initSucceeded.
 * login requires that flag and records the activity that later hosts the float ball. loginCallBack
 * sets loggedIn, which pay and uploadRoleInfo require. Every callback forwards its result to the
 * matching listener stored on JqGame when one is set. The class also owns a background Handler
 * thread used for blocking work and the single FloatBall window view.
 */
package com.belvenor.jqgamesdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;

import com.belvenor.jqgamesdk.ball.FloatBall;
import com.belvenor.jqgamesdk.bean.cp.LoginInfo;
import com.belvenor.jqgamesdk.bean.cp.PaymentInfo;
import com.belvenor.jqgamesdk.bean.cp.RoleInfo;
import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.config.SdkConfig;
import com.belvenor.jqgamesdk.init.InitActivity;
import com.belvenor.jqgamesdk.login.LoginActivity;
import com.belvenor.jqgamesdk.pay.PayActivity;
import com.belvenor.jqgamesdk.pay.google.GooglePayRetry;
import com.belvenor.jqgamesdk.result.ICallBack;
import com.belvenor.jqgamesdk.utils.RetrofitUtils;
import com.belvenor.jqgamesdk.utils.RequestBuilder;
import com.belvenor.jqgamesdk.utils.ToastUtils;
import com.belvenor.jqgamesdk.utils.SdkUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

public final class SdkFlow {

    /**
     * Assigned from the thread started in the static block below, so it stays null until that
     * thread has run Looper.prepare and built the Handler.
     */
    public static Handler workerHandler;


    static {
        // This runs its own Looper on a new thread, so work posted to workerHandler runs on that
        // thread, not the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                workerHandler = new Handler();
                Looper.loop();
            }
        }).start();
    }

    /**
     * Both flags are changed only by the callbacks below and by logout; they gate login, pay and
     * role upload.
     */
    private static boolean initSucceeded;
    private static boolean loggedIn;

    private static FloatBall floatBall;
    /**
     * Set only by login, and used as the context when showFloatBall first creates the ball.
     */
    private static Activity currentActivity;

    protected static void openInitActivity(@NonNull Activity context) {
        Intent intent = new Intent(context, InitActivity.class);
        context.startActivity(intent);
    }

    /**
     * Login is refused with a toast until initCallBack has reported success; a later failed init
     * clears the flag again.
     */
    protected static void login(@NonNull Activity context) {
        if (initSucceeded) {
            currentActivity = context;
            LoginActivity.start(context);
        } else {
            ToastUtils.showToast(SdkUtils.getString(SdkUtils.getResourceId("please_init_first", "string")));
        }
    }

    /**
     * Does nothing when not logged in; otherwise it clears the stored credentials and detaches the
     * ball, without calling any listener.
     */
    protected static void logout() {
        if (loggedIn) {
            clearUserData();
            loggedIn = false;
            removeFloatBall();
        }
    }

    protected static void pay(@NonNull Activity context, @NonNull PaymentInfo paymentInfo) {
        if (loggedIn) {
            context.startActivity(PayActivity.createIntent(context, paymentInfo));
        } else {
            ToastUtils.showToast(SdkUtils.getString(SdkUtils.getResourceId("please_login_first", "string")));
        }
    }

    /**
     * Only the confirm button acts, and only when JqGame.sOnExitListener is set: it calls onExit,
     * removes the ball, then kills the process. The cancel button has no listener and just closes
     * the dialog.
     */
    protected static void confirmExit(@NonNull Activity context) {
        new AlertDialog.Builder(context)
                .setTitle(SdkUtils.getResourceId("are_you_sure_quit_game", "string"))
                .setPositiveButton(SdkUtils.getResourceId("confirm_exit", "string"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (JqGame.sOnExitListener != null) {
                                    JqGame.sOnExitListener.onExit();
                                    removeFloatBall();
                                    Process.killProcess(Process.myPid());
                                }
                            }
                        })
                .setNegativeButton(SdkUtils.getResourceId("cancel_exit", "string"),
                        null)
                .create()
                .show();
    }

    /**
     * The server reply is ignored because every Observer method is empty; only the logged-in check
     * decides whether a request is sent at all.
     */
    protected static void uploadRoleInfo(@NonNull RoleInfo roleInfo) {
        if (loggedIn) {
            RetrofitUtils.getInstance().sendServer(RequestBuilder.getInstance().sendServerJson(roleInfo), new Observer<ResultContent<JSONObject>>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(ResultContent<JSONObject> resultContent) {

                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                }
            });
        } else {
            ToastUtils.showToast(SdkUtils.getString(SdkUtils.getResourceId("please_login_first", "string")));
        }
    }

    private static void clearUserData() {
        SdkConfig.token = "";
        SdkConfig.account = "";
        SdkConfig.uid = "";
    }

    public static void showFloatBall() {
        // isFloatDisabled comes from init (see InitActivity.applyInitConfig). While it is set, no
        // ball is created or reset.
        if (SdkConfig.isFloatDisabled) {
            return;
        }
        // The first call builds the ball on currentActivity; later calls reuse the same instance
        // and reset it instead of creating another.
        if (floatBall == null) {
            floatBall = new FloatBall(currentActivity);
        } else {
            floatBall.reset();
        }
    }

    /**
     * Only hides the view and keeps the instance, so restoreFloatBall can show it again later.
     */
    public static void hideFloatBall() {
        if (floatBall != null) {
            floatBall.setVisibility(View.GONE);
        }
    }

    public static void removeFloatBall() {
        if (floatBall != null) {
            // The ball is attached through the WindowManager, so removal goes through it too;
            // clearing the field makes the next showFloatBall build a fresh one.
            WindowManager windowManager = (WindowManager) SdkUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeViewImmediate(floatBall);
            floatBall = null;
        }
    }

    public static void restoreFloatBall() {
        // Does nothing when the ball is disabled by init or has never been created.
        if (!SdkConfig.isFloatDisabled && floatBall != null) {
            floatBall.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Invoked by InitActivity; onFail resets initSucceeded, so a failed re-init blocks login
     * again.
     */
    public static ICallBack<String> initCallBack = new ICallBack<String>() {

        @Override
        public void onSuccess(String result) {
            initSucceeded = true;
            if (JqGame.sIResultInit != null) {
                JqGame.sIResultInit.onSuccess(result);
            }
        }

        @Override
        public void onFail(String result) {
            initSucceeded = false;
            if (JqGame.sIResultInit != null) {
                JqGame.sIResultInit.onFail(result);
            }
        }

    };

    /**
     * On success it stores the uid, marks the session logged in, schedules GooglePayRetry, and
     * tracks the login event with the token from init. It then forwards the result.
     */
    public static ICallBack<LoginInfo> loginCallBack = new ICallBack<LoginInfo>() {

        @Override
        public void onSuccess(LoginInfo result) {
            // clearUserData empties uid on logout.
            SdkConfig.uid = result.getUid();
            loggedIn = true;
            new GooglePayRetry().scheduleRetry();
            SdkUtils.trackEvent(SdkConfig.adjustLoginToken);
            if (JqGame.sIResultLoginInfo != null) {
                JqGame.sIResultLoginInfo.onSuccess(result);
            }
        }

        @Override
        public void onFail(String result) {
            loggedIn = false;
            if (JqGame.sIResultLoginInfo != null) {
                JqGame.sIResultLoginInfo.onFail(result);
            }
        }

    };

    /**
     * Unlike the other callbacks this one changes no state and only forwards to
     * JqGame.sIResultPay.
     */
    public static ICallBack<String> payCallBack = new ICallBack<String>() {

        @Override
        public void onSuccess(String result) {
            if (JqGame.sIResultPay != null) {
                JqGame.sIResultPay.onSuccess(result);
            }
        }

        @Override
        public void onFail(String result) {
            if (JqGame.sIResultPay != null) {
                JqGame.sIResultPay.onFail(result);
            }
        }

    };

}
