/*
 * Adapts the shared IUnionSDK interface to GMcenter, which reports status as string codes where
 * "1" means success. init registers this object as GMcenter's login listener, so the outcomes of
 * login, check-login and logout arrive later in loginSuccessed and logoutSuccessed. Those methods
 * pass the outcomes to the listeners saved by login and setLogoutListener. init must run first, as
 * it creates mCenter and stores the context that is later cast to Activity.
 */
package com.cyviza.sdk.sfrz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.galdarel.sdk.center.GMcenter;
import com.galdarel.sdk.listener.InitListener;
import com.galdarel.sdk.listener.LoginListener;
import com.galdarel.sdk.listener.PayListener;
import com.cyviza.sdk.IUnionSDK;
import com.cyviza.sdk.listener.LoginResult;
import com.cyviza.sdk.listener.OnExitListener;
import com.cyviza.sdk.listener.OnInitListener;
import com.cyviza.sdk.listener.OnLoginListener;
import com.cyviza.sdk.listener.OnLogoutListener;
import com.cyviza.sdk.listener.OnPaymentListener;
import com.cyviza.sdk.listener.PaymentResult;

public class UnionSDK implements IUnionSDK,LoginListener {
	private GMcenter mCenter;
	private Context context;
	private OnLoginListener loginListener;
	private OnLogoutListener logoutListener;
	@Override
	public void init(Context context, final OnInitListener listener) {
		this.context=context;
		mCenter=GMcenter.getInstance(context);
		mCenter.setLoginListener( this);
		mCenter.setInitListener(new InitListener() {
			
			@Override
			public void initSuccessed(String code) {
				if(listener!=null){
					// Any code other than "1" becomes the failure message; with a null listener
					// the result is dropped.
					if("1".equals(code)){
						listener.onSuccess();
					}else{
						listener.onFailure(code);
					}
				}
			}
		});
	}

	@Override
	public void login(boolean checkLogin, OnLoginListener loginListener) {
		// Stored first because the outcome arrives through this object's loginSuccessed, not as a
		// return value.
		this.loginListener=loginListener;
		if(checkLogin){
			// With checkLogin true only GMcenter's check runs, with no Activity; otherwise the
			// full login runs on the context cast to Activity.
			mCenter.checkLogin();
		}else{
			mCenter.login((Activity)context,this);
		}

	}

	@Override
	public void setLogoutListener(OnLogoutListener onLogoutListener) {
		this.logoutListener=onLogoutListener;
	}

	@Override
	public void logout() {
		// The outcome arrives in logoutSuccessed.
		mCenter.logout();
	}

	@Override
	public void exit(OnExitListener listener) {
		// The listener is notified as soon as exitGame returns, without waiting for any callback.
		mCenter.exitGame();
		if(listener!=null){
			listener.onSuccess();
		}
	}

	@Override
	public void pay(String roleId, String rolename, String roleLevel,final float money,
                    String serverId, String productName, String productDes,
                    String orderNo, String extraInfo, final OnPaymentListener listener) {
		 // Arguments are bound by position. The ninth argument (named extraInfo here) is what
		 // GMcenter receives as extra data, and roleLevel and productDes are not forwarded.
		 mCenter.pay(context, money, productName,  serverId,
				 roleId, orderNo, extraInfo, new PayListener() {
					
					@Override
					public void paySuccessed(String code, String msg) {
						// Success carries the requested money and an empty message; any other code
						// is parsed as the integer failure code and also sent as the message, so
						// "2" gives onPayFailure(2, "2").
						if(code.equals("1")){
							if(listener!=null){
								PaymentResult result=new PaymentResult();
								result.money=money;
								result.msg="";
								listener.onPaySuccess(result);
							}
						}
						else {
							if(listener!=null){
								listener.onPayFailure(Integer.valueOf(code),code);
							}
						}
					}
					
					@Override
					public void payGoBack() {
				
					}
				});
	}

	@Override
	public void submitRoleInfo(String roleId, String rolename, String roleLevel, String serverId, String serverName,
			String vip, String partyName, String roleCreateTime, String roleUpgradeTime) {
		// Bound by position. vip, partyName and roleUpgradeTime are not forwarded.
		mCenter.submitRoleInfo( serverId,  serverName,   roleId,
				  rolename,   roleLevel,  roleCreateTime);

	}

	@Override
	public void onCreate() {
		Activity activity = (Activity)context;
		
		mCenter.onCreate(activity);
	}

	@Override
	public void onPause() {
		// The null check lets pause, stop and resume run before init; pause and stop hide
		// GMcenter's floating view and resume shows it.
		if( mCenter !=null){
			mCenter.hideFloatingView();
		}
	}

	@Override
	public void onStop() {
		if( mCenter !=null){
			mCenter.hideFloatingView();
		}
	}

	@Override
	public void onDestroy() {
		 mCenter.onDestroy();
	}
	
	@Override
	public void onResume() {
		if( mCenter !=null){
			mCenter.showFloatingView();
		}
		 
	}

	@Override
	public void onRestart() {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
	}

	@Override
	public void onBackPressed() {
		
	}

	@Override
	public void onNewIntent(Intent intent) {
		
	}

	@Override
	public void onStart() {

	}

	@Override
	public void loginSuccessed(String code) {
		Log.i("SF_SDK", "loginSuccessed in child 1 , code:"+code);
		if(loginListener!=null){
			Log.i("SF_SDK", "loginSuccessed in child 2");
			if("1".equals(code)){
				Log.i("SF_SDK", "loginSuccessed in child 3");
				LoginResult result=new LoginResult();
				// GMcenter's uid becomes text through String.valueOf; the other fields come
				// straight from its getters.
				result.uid=String.valueOf(mCenter.getUid());
				result.sessionId=mCenter.getSid();
				result.username=mCenter.getUsername();
				loginListener.onLoginSuccess(result);

				// The floating view appears only after the caller has heard of the login.
				mCenter.showFloatingView();
			}else{
				Log.i("SF_SDK", "loginSuccessed in child 4");
				// Failures use the fixed code -99, with GMcenter's code as the message.
				loginListener.onLoginFailure(-99, code);
			}
		}
	}

	@Override
	public void logcancelSuccessed(String code) {
		
	}

	@Override
	public void logoutSuccessed(String code) {
		if(logoutListener!=null){
			// Code "1" reaches the logout listener as success, with code 0 and an empty message.
			if("1".equals(code)){
               logoutListener.onLogoutSuccess(0, "");
			}
			else{
				loginListener.onLoginFailure(-99, code);
			}
		}
	}

}
