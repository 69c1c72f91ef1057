package com.belvenor.jqgamesdk.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * SDK screens open over the game the way the game runs: full screen, without the status bar.
 */
public class ScreenUtils {

    public static void setFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
