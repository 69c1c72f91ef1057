/*
 * Forwards an Activity's lifecycle and joystick overlay calls to one optional joystick library
 * object, kept in a lazily created process-wide singleton. The constructor loads the class and
 * creates the object once. init, or either start method that calls it, hands the library the
 * appID, sessionID and current Activity, so it belongs before the other forwarding calls. Every
 * forwarding method looks its target up again on each call, and catches any failure so it never
 * reaches the caller.
 */
package com.galdarel.sdk.agent;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.lang.reflect.Method;

/**
 * Wraps com.galdarel.joystick.JoystickAgent through reflection, so the SDK builds and runs without
 * that class. If it cannot be loaded, every method returns at once (isConnect returns false).
 * Methods are looked up by name with getDeclaredMethod, which finds only methods declared on that
 * class itself, not inherited ones.
 */
public class FloatViewJoystickAgent {

    /**
     * Checked by every forwarding method except init, start and show; it starts true and init sets
     * it true again.
     */
    private boolean isOpenJoyStick = true;
    /**
     * Set once in the constructor: true only when both the class load and the instance creation
     * succeeded.
     */
    private boolean hasJoyStickJAR;

    Class<?> cls = null;
    /**
     * Created once through the class's no-argument constructor and used as the receiver of every
     * reflective call.
     */
    private Object joystickManager;
    /**
     * Replaced on every getInstance call; init passes whichever Activity is held at that moment to
     * the library.
     */
    private Activity mContext;

    /**
     * Lazily created by the first getInstance call and then shared by all later callers.
     */
    private static FloatViewJoystickAgent instance;
    /**
     * Stored by init together with sessionID.
     */
    private String appID;
    private String sessionID;


    private FloatViewJoystickAgent(Activity context) {
        this.mContext = context;
        try {
            // Class.forName throws ClassNotFoundException when the library is absent; the catch
            // below then leaves hasJoyStickJAR false.
            cls = Class.forName("com.galdarel.joystick.JoystickAgent");
            // newInstance needs an accessible no-argument constructor, and any exception it throws
            // is caught below as well.
            joystickManager = cls.newInstance();
            if(cls ==null || joystickManager == null){
                hasJoyStickJAR = false;
            }else{
                hasJoyStickJAR = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            hasJoyStickJAR = false;
        }

    }

    /**
     * Later calls return the same instance, which from then on uses their Activity.
     */
    public static FloatViewJoystickAgent getInstance(Activity context){
        if(instance == null){
            instance = new FloatViewJoystickAgent(context);
        }
        instance.mContext = context;
        return instance;
    }

    /**
     * 三方游戏跳转始祖时候调用这个
     */
    public void startFromThirdChannel(String appID) {
        if(!hasJoyStickJAR){
            return;
        }
        // Third-party entry: no session exists yet, so an empty sessionID is passed.
        init(appID,"");
    }

    /**
     * 始祖跳转游戏时候调用这个
     */
    public void startFromSFChannel(String appID, String sessionID) {
        if(!hasJoyStickJAR){
            return;
        }
        // Entry from the other direction: the caller's sessionID is forwarded unchanged.
        init(appID, sessionID);
    }

    /**
     * Records the ids, sets the open flag, then calls the library's init(Activity, String,
     * String). Unlike the other forwarders, it prints a failure's stack trace.
     */
    public void init(String appID, String sessionID) {
        if(!hasJoyStickJAR){
            return;
        }
        this.appID = appID;
        this.sessionID = sessionID;

        isOpenJoyStick = true;
        try {
            if (joystickManager != null && cls != null) {
                // Lookup must match the exact parameter types; a signature change in the library
                // raises NoSuchMethodException, which the catch prints.
                Method init = cls.getDeclaredMethod("init", Activity.class, String.class, String.class);
                init.invoke(joystickManager, mContext,appID,sessionID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not gated by isOpenJoyStick, so it forwards even when the flag is off; onStart calls the
     * same library method with the gate.
     */
    public void start(){
        if(!hasJoyStickJAR){
            return;
        }
        try {
            if (joystickManager != null && cls != null) {
                Method start = cls.getDeclaredMethod("start");
                start.invoke(joystickManager);
            }
        } catch (Exception ignore) {
        }
    }

    public void create(){
        if(!hasJoyStickJAR){
            return;
        }
        try {
            // Passes only when the library loaded and the open flag is set; otherwise this call
            // does nothing.
            if (joystickManager != null && cls != null && isOpenJoyStick) {
                Method create = cls.getDeclaredMethod("create");
                create.invoke(joystickManager);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Like start, not gated by isOpenJoyStick.
     */
    public void show(){
        if(!hasJoyStickJAR){
            return;
        }
        try {
            if (joystickManager != null && cls != null) {
                Method show = cls.getDeclaredMethod("show");
                show.invoke(joystickManager);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Returns the library's answer, or false when the flag is off or the call fails.
     */
    public boolean isConnect() {
        if(!hasJoyStickJAR){
            return false;
        }
        boolean isConnect = false;
        try {
            if (joystickManager != null && cls != null && isOpenJoyStick) {
                Method isConnectMethod = cls.getDeclaredMethod("isConnect");
                // The cast unboxes the result; a null return raises NullPointerException, which
                // the catch swallows, leaving false.
                isConnect = (boolean) isConnectMethod.invoke(joystickManager);
            }
        } catch (Exception e) {

        }

        return isConnect;
    }

    public void destroy() {
        if(!hasJoyStickJAR){
            return;
        }
        try {
            // Any exception thrown inside the library's destroy is also swallowed here.
            if (joystickManager != null && cls != null && isOpenJoyStick) {
                Method destroy = cls.getDeclaredMethod("destroy");
                destroy.invoke(joystickManager);
            }
        } catch (Exception ignore) {
        }
    }

    public void resume() {
        if(!hasJoyStickJAR){
            return;
        }
        try {
            if (joystickManager != null && cls != null && isOpenJoyStick) {
                // The library method is named onResume although this wrapper is named resume.
                Method onResume = cls.getDeclaredMethod("onResume");
                onResume.invoke(joystickManager);
            }
        } catch (Exception ignore) {
        }
    }

    public void stop(){
        if(!hasJoyStickJAR){
            return;
        }
        try {
            if (joystickManager != null && cls != null && isOpenJoyStick) {
                Method stop = cls.getDeclaredMethod("stop");
                stop.invoke(joystickManager);
            }
        } catch (Exception ignore) {
        }
    }

    public void pause() {
        if(!hasJoyStickJAR){
            return;
        }
        try {
            if (joystickManager != null && cls != null && isOpenJoyStick) {
                Method pause = cls.getDeclaredMethod("pause");
                pause.invoke(joystickManager);
            }
        } catch (Exception ignore) {
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(!hasJoyStickJAR){
            return;
        }
        try {
            if (joystickManager != null && cls != null && isOpenJoyStick) {
                // Arrays are passed as single arguments to invoke, matching the String[] and int[]
                // parameters.
                Method m = cls.getDeclaredMethod("onRequestPermissionsResult", int.class, String[].class, int[].class);
                m.invoke(joystickManager, requestCode, permissions, grantResults);
            }
        } catch (Exception ignore) {
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(!hasJoyStickJAR){
            return;
        }
        try {
            if (joystickManager != null && cls != null && isOpenJoyStick) {
                // data may be null; it is passed through unchanged.
                Method onActivityResult = cls.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.invoke(joystickManager, requestCode, resultCode, data);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Same target as start(), the library's start, but only when the open flag is set.
     */
    public void onStart() {
        if(!hasJoyStickJAR){
            return;
        }
        try {
            if (joystickManager != null && cls != null && isOpenJoyStick) {
                Method start = cls.getDeclaredMethod("start");
                start.invoke(joystickManager);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Only the availability check runs; nothing is forwarded to the library.
     */
    public void onRestart() {
        if(!hasJoyStickJAR){
            return;
        }
    }

    /**
     * No library call; returns after the check.
     */
    public void onBackPressed() {
        if(!hasJoyStickJAR){
            return;
        }
    }

    /**
     * Forwards to the library's exit with the same gating and silent failure as the other
     * lifecycle calls.
     */
    public void exit(){
        if(!hasJoyStickJAR){
            return;
        }
        try {
            if (joystickManager != null && cls != null && isOpenJoyStick) {
                Method exit = cls.getDeclaredMethod("exit");
                exit.invoke(joystickManager);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * The intent is not passed on; only the check runs.
     */
    public void onNewIntent(Intent intent) {
        if(!hasJoyStickJAR){
            return;
        }
    }

    /**
     * The configuration is not passed on; only the check runs.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if(!hasJoyStickJAR){
            return;
        }
    }

    /**
     * Shows the floating joystick through the library's showFloatViewJoystick, unlike show(),
     * which calls show and skips the flag.
     */
    public void showFloatViewJoystick(){
        if(!hasJoyStickJAR){
            return;
        }
        try {
            if (joystickManager != null && cls != null && isOpenJoyStick) {
                Method show = cls.getDeclaredMethod("showFloatViewJoystick");
                show.invoke(joystickManager);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Counterpart of showFloatViewJoystick; it does nothing when the library is absent or the flag
     * is off.
     */
    public void hideFloatViewJoystick(){
        if(!hasJoyStickJAR){
            return;
        }
        try {
            if (joystickManager != null && cls != null && isOpenJoyStick) {
                Method hide = cls.getDeclaredMethod("hideFloatViewJoystick");
                hide.invoke(joystickManager);
            }
        } catch (Exception ignore) {
        }
    }

}
