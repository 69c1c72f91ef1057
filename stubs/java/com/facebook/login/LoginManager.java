package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's LoginManager. It signs in this device's user (one user id per
 * process) without the Facebook app: a fresh token for the app id in the manifest meta-data
 * com.facebook.sdk.ApplicationId, handed back through the fragment's onActivityResult as the
 * login screen would. Test code sets cancelNext to have the user cancel the next sign-in.
 */
public class LoginManager {
    private static final int REQUEST_CODE = 0xface;
    private static final long VALIDITY = 60L * 24 * 3600 * 1000;
    private static final String USER_ID = String.valueOf(100000000000L + new Random().nextInt(Integer.MAX_VALUE));
    private static LoginManager instance;

    public static boolean cancelNext;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                    return;
                }
                AccessToken token = new AccessToken(data.getStringExtra("token"), data.getStringExtra("application_id"),
                        data.getStringExtra("user_id"), data.getLongExtra("expires", 0));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
        final Intent data = new Intent();
        final int resultCode = cancelNext ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        cancelNext = false;
        if (resultCode == Activity.RESULT_OK) {
            data.putExtra("token", UUID.randomUUID().toString()).putExtra("user_id", USER_ID)
                    .putExtra("application_id", applicationId(fragment.getActivity()))
                    .putExtra("expires", System.currentTimeMillis() + VALIDITY);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fragment.onActivityResult(REQUEST_CODE, resultCode, data);
            }
        });
    }

    private static String applicationId(Activity activity) {
        try {
            return activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("com.facebook.sdk.ApplicationId");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
