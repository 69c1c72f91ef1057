package com.facebook;

import android.app.Activity;

/**
 * Stand-in for the Facebook SDK's browser sign-in screen, named by the SDK's float-ball rules.
 */
public class CustomTabActivity extends Activity {
}
