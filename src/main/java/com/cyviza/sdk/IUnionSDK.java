/*
 * Declares what a game calls on the union SDK: init, login, logout with a logout listener, pay,
 * role reporting and exit, each reporting through a listener from the listener package. The on*
 * methods share their names and parameters with Activity lifecycle callbacks.
 */
package com.cyviza.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.cyviza.sdk.listener.OnExitListener;
import com.cyviza.sdk.listener.OnInitListener;
import com.cyviza.sdk.listener.OnLoginListener;
import com.cyviza.sdk.listener.OnLogoutListener;
import com.cyviza.sdk.listener.OnPaymentListener;

/**
 * What the facade and each channel plugin offer a game.
 */
public interface IUnionSDK {

    void init(Context context, OnInitListener listener);

    void login(boolean isHidden, OnLoginListener listener);

    void setLogoutListener(OnLogoutListener listener);

    void logout();

    /**
     * money is a float, and every other value, including the role level and ids, is passed as
     * text.
     */
    void pay(String roleid, String rolename, String rolelevel, float money, String serverid,
             String productName, String productDesc, String orderId, String attach,
             OnPaymentListener listener);

    /**
     * Every role field, including the level, VIP level and both times, is passed as text.
     */
    void submitRoleInfo(String roleId, String roleName, String roleLevel, String serverId,
                        String serverName, String vipLevel, String partyName,
                        String roleCreateTime, String roleUpgradeTime);

    void onCreate();

    void onConfigurationChanged(Configuration newConfig);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onPause();

    void onDestroy();

    void onStop();

    void onStart();

    void onResume();

    void onRestart();

    void onNewIntent(Intent intent);

    void onBackPressed();

    void exit(OnExitListener listener);
}
