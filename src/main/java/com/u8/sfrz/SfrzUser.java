/*
 * Exposes login, switchLogin, logout and exit to U8 by forwarding each one to the SfrzSDK
 * singleton. Constructing this class starts SDK init with U8's parameters, and isSupportMethod
 * accepts only those four names.
 */
package com.u8.sfrz;

import android.app.Activity;

import com.u8.sdk.U8SDK;
import com.u8.sdk.U8UserAdapter;
import com.u8.sdk.utils.Arrays;

public class SfrzUser extends U8UserAdapter {

	private String[] supportedMethods = { "login", "switchLogin", "logout", "exit" };

	public SfrzUser(Activity activity) {
		SfrzSDK.getInstance().initSDK(U8SDK.getInstance().getSDKParams());
	}

	@Override
	public void login() {
		SfrzSDK.getInstance().login();
	}

	@Override
	public void switchLogin() {
		SfrzSDK.getInstance().switchAccount();
	}

	@Override
	public void logout() {
		SfrzSDK.getInstance().logout();
	}

	@Override
	public void exit() {
		SfrzSDK.getInstance().exitGame();
	}

	@Override
	public boolean isSupportMethod(String methodName) {
		return Arrays.contain(supportedMethods, methodName);
	}

}
