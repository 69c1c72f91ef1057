package com.u8.sdk;

import android.content.Intent;

/**
 * Stand-in for the U8 host framework: the Activity lifecycle callback a plug-in registers with
 * U8SDK.setActivityCallback; each method does nothing until overridden.
 */
public class ActivityCallbackAdapter {

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onBackPressed() {
    }

    public void onDestroy() {
    }
}
