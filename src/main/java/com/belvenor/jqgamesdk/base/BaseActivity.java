package com.belvenor.jqgamesdk.base;

import android.support.v4.app.FragmentActivity;

/**
 * Base for the SDK's screens; a support FragmentActivity so they can host support fragments.
 */
public class BaseActivity extends FragmentActivity {
}
