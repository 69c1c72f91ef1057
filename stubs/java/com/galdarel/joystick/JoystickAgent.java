package com.galdarel.joystick;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the optional joystick library's agent (a separate jar the SDK loads by reflection):
 * it keeps the game's session and the state each call leaves behind, with no device behind it.
 */
public class JoystickAgent {
    public Activity activity;
    public String appID;
    public String sessionID;
    /** created → started (connected) → paused/stopped; destroyed or exited ends it. */
    public String state = "new";
    public boolean floatViewShown;
    public int permissionRequest = -1;
    public int activityResult = -1;

    public void init(Activity activity, String appID, String sessionID) {
        this.activity = activity;
        this.appID = appID;
        this.sessionID = sessionID;
        state = "initialised";
    }

    public void create() {
        state = "created";
    }

    public void start() {
        state = "started";
    }

    public void show() {
        floatViewShown = true;
    }

    public boolean isConnect() {
        return state.equals("started") || state.equals("resumed");
    }

    public void onResume() {
        state = "resumed";
    }

    public void pause() {
        state = "paused";
    }

    public void stop() {
        state = "stopped";
    }

    public void destroy() {
        state = "destroyed";
        floatViewShown = false;
    }

    public void exit() {
        state = "exited";
        floatViewShown = false;
    }

    public void showFloatViewJoystick() {
        floatViewShown = true;
    }

    public void hideFloatViewJoystick() {
        floatViewShown = false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionRequest = requestCode;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        activityResult = requestCode;
    }
}
