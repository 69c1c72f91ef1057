/*
 * Forwards each U8 pay request unchanged to the SfrzSDK singleton, and answers true for any method
 * name it is asked about.
 */
package com.u8.sfrz;

import android.app.Activity;

import com.u8.sdk.IPay;
import com.u8.sdk.PayParams;

public class SfrzPay implements IPay {

	public SfrzPay(Activity activity) {
		super();
	}

	@Override
	public void pay(PayParams payParams) {
		SfrzSDK.getInstance().pay(payParams);
	}

	@Override
	public boolean isSupportMethod(String methodName) {
		return true;
	}

}
