/*
 * Opens the "pay" web popup as its own activity, clearing any stored pay listeners first, and
 * finishes when the popup closes.
 */
package com.galdarel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.PopupWindow;

import com.galdarel.sdk.center.GMcenter;
import com.galdarel.sdk.window.ToolBarWebPopWindowFloat;

/**
 * 充值页面: 以传入的金额与商品名打开 "pay" 网页, 关闭网页即结束
 */
public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		final float price = intent.getFloatExtra("", 0);
		final String productname = intent.getStringExtra("productname");
		// 此页面的结果不属于之前的订单
		GMcenter.getCenter(this).setPayListeners(null);
		// 弹窗需要窗口已附着
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				// The dismiss listener finishes this activity, so the activity lives exactly as
				// long as the web popup.
				ToolBarWebPopWindowFloat.getInstance(PayActivity.this).setParam("pay", 1, price, productname,
						"", "", "", "", new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								finish();
							}
						});
			}
		});
	}
}
