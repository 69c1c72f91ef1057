package com.facebook;

import android.app.Activity;

/**
 * Stand-in for the Facebook SDK's login screen, named by the SDK's float-ball rules; the
 * LoginManager stand-in signs in without a screen.
 */
public class FacebookActivity extends Activity {
}
