/*
 * Bridges the shared IUnionSDK interface to the JqGame SDK, turning each call into a JqGame call
 * and each JqGame callback into the matching listener call. init must run first, since it stores
 * the Activity that every later JqGame call uses. A successful login records the user id, which
 * pay sends with each order and which submitRoleInfo needs before it reports anything.
 */
package com.cyviza.sdk.jingqi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.belvenor.jqgamesdk.bean.cp.LoginInfo;
import com.belvenor.jqgamesdk.bean.cp.PaymentInfo;
import com.belvenor.jqgamesdk.bean.cp.RoleInfo;
import com.belvenor.jqgamesdk.common.JqGame;
import com.belvenor.jqgamesdk.result.IResult;
import com.cyviza.sdk.IUnionSDK;
import com.cyviza.sdk.listener.LoginResult;
import com.cyviza.sdk.listener.OnExitListener;
import com.cyviza.sdk.listener.OnInitListener;
import com.cyviza.sdk.listener.OnLoginListener;
import com.cyviza.sdk.listener.OnLogoutListener;
import com.cyviza.sdk.listener.OnPaymentListener;
import com.cyviza.sdk.listener.PaymentResult;

public class UnionSDK implements IUnionSDK {

    private Activity mActivity;

    /**
     * Empty until a login succeeds, then the JqGame uid; pay and submitRoleInfo read it.
     */
    private String mUid = "";
    private OnLogoutListener mOnLogoutListener;

    @Override
    public void init(Context context, OnInitListener onInitListener) {
        // The cast requires an Activity; any other Context throws ClassCastException.
        mActivity = (Activity) context;
        JqGame.init(mActivity, new IResult<String>() {
            @Override
            public void onSuccess(String s) {
                onInitListener.onSuccess();
            }

            @Override
            public void onFail(String s) {
                onInitListener.onFailure(s);
            }
        });
    }

    @Override
    public void login(boolean checkOnly, final OnLoginListener onLoginListener) {
        JqGame.login(mActivity, new IResult<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                LoginResult loginResult = new LoginResult();
                // Saved before the caller is notified, so a pay or role report made inside the
                // success callback already sees the uid.
                mUid = loginInfo.getUid();
                loginResult.uid = loginInfo.getUid();
                loginResult.sessionId = loginInfo.getToken();

                onLoginListener.onLoginSuccess(loginResult);
            }

            @Override
            public void onFail(String s) {
                // JqGame gives only a message, so every failure is reported with code 0.
                onLoginListener.onLoginFailure(0, s);
            }
        });
    }

    @Override
    public void setLogoutListener(OnLogoutListener onLogoutListener) {
        mOnLogoutListener = onLogoutListener;
    }

    @Override
    public void logout() {
        JqGame.logout();

        // JqGame.logout takes no callback, so the listener is told of success right after it
        // returns, with code 0 and a fixed message; with no listener set nothing is reported.
        if (mOnLogoutListener != null) {
            mOnLogoutListener.onLogoutSuccess(0, "退出登录");
        }
    }

    @Override
    public void exit(final OnExitListener listener) {
        JqGame.exit(mActivity, new com.belvenor.jqgamesdk.result.OnExitListener() {
            @Override
            public void onExit() {
                // Success is reported only when JqGame fires its exit callback; there is no
                // failure path.
                listener.onSuccess();
            }
        });
    }

    @Override
    public void pay(final String roleId, final String roleName, String roleLevel, final float amount, final String serverId,
                    final String subject, final String extraInfo, final String cpBillNo, final String productCode,
                    final OnPaymentListener onPaymentListener) {
        PaymentInfo jqPaymentInfo = new PaymentInfo();

        // String concatenation formats the float, so 6f is sent as "6.0" and 0.5f as "0.5".
        jqPaymentInfo.setOrderAmount(amount + "");
        jqPaymentInfo.setSubject(subject);
        jqPaymentInfo.setRoleName(roleName);
        jqPaymentInfo.setCpBillNo(cpBillNo);
        jqPaymentInfo.setUid(mUid);
        jqPaymentInfo.setServerId(serverId);
        jqPaymentInfo.setExtraInfo(extraInfo);
        jqPaymentInfo.setProductCode(productCode);

        // extraInfo fills both the extra info and remark fields.
        jqPaymentInfo.setRemark(extraInfo);

        jqPaymentInfo.setRoleLevel(roleLevel);
        jqPaymentInfo.setRoleId(roleId);

        // Party and server names are fixed text, not taken from the arguments.
        jqPaymentInfo.setPartyName("帮派");
        jqPaymentInfo.setServerName("区服名");

        JqGame.pay(mActivity, jqPaymentInfo, new IResult<String>() {
            @Override
            public void onSuccess(String msg) {
                PaymentResult paymentResult = new PaymentResult();
                // The result reports the float amount the caller asked for, with JqGame's message.
                paymentResult.money = amount;
                paymentResult.msg = msg;

                onPaymentListener.onPaySuccess(paymentResult);
            }

            @Override
            public void onFail(String s) {
                onPaymentListener.onPayFailure(0, s);
            }
        });
    }

    @Override
    public void submitRoleInfo(String roleId, String roleName, String roleLevel, String serverId,
                               String serverName, String vipLevel, String partyName, String roleCreateTime, String roleUpgradeTime) {
        // Nothing is sent until a login has set mUid; only uid, server id, level and name are
        // forwarded.
        if (!TextUtils.isEmpty(mUid)) {
            RoleInfo roleInfo = new RoleInfo();

            roleInfo.setUid(mUid);
            roleInfo.setGameServerId(serverId);
            roleInfo.setRoleLev(roleLevel);
            roleInfo.setRoleName(roleName);

            JqGame.commitRoleInfo(roleInfo);
        }
    }

    @Override
    public void onCreate() {
        // Each lifecycle hook below passes the Activity saved in init to its JqGame counterpart.
        JqGame.onCreate(mActivity);
    }

    @Override
    public void onPause() {
        JqGame.onPause(mActivity);
    }

    @Override
    public void onDestroy() {
        JqGame.onDestroy(mActivity);
    }

    @Override
    public void onRestart() {
        JqGame.onRestart(mActivity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        JqGame.onActivityResult(mActivity, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onStart() {
        JqGame.onStart(mActivity);
    }

    @Override
    public void onResume() {
        JqGame.onResume(mActivity);
    }

    @Override
    public void onStop() {
        JqGame.onStop(mActivity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        JqGame.onNewIntent(mActivity, intent);
    }
}
