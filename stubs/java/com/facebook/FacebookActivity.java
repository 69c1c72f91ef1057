package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's login screen. It signs in this device's user (one user id per
 * process) without the Facebook app and answers a fresh token, valid 60 days, for the app id in
 * the manifest meta-data com.facebook.sdk.ApplicationId. Test code sets cancelNext to have the
 * user cancel the next sign-in.
 */
public class FacebookActivity extends Activity {
    private static final String USER_ID = String.valueOf(100000000000L + new Random().nextInt(Integer.MAX_VALUE));

    public static boolean cancelNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (cancelNext) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("token", UUID.randomUUID().toString())
                    .putExtra("user_id", USER_ID).putExtra("application_id", applicationId())
                    .putExtra("expires", System.currentTimeMillis() + 60L * 24 * 3600 * 1000));
        }
        cancelNext = false;
        finish();
    }

    private String applicationId() {
        try {
            return getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("com.facebook.sdk.ApplicationId");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
