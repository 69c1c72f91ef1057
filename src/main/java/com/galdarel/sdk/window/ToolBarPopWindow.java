/*
 * Draws a toolbar in a 508 by 508 pixel popup. It has a 2 by 2 grid of icon-and-label tiles with a
 * close button at the centre. initUI builds the view tree once during setContext. The first show
 * call wraps it in a PopupWindow and centres it, and later calls only return that window. The
 * account tile and the more tile have real actions. The account tile opens ManagerAccountPopWindow
 * when GMcenter reports a login, and otherwise closes the toolbar and calls checkLogin. The more
 * tile shows a toast only when offline. The other two tiles and onDismiss do nothing.
 */
package com.galdarel.sdk.window;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarel.sdk.center.GMcenter;
import com.galdarel.sdk.center.MResource;
import com.galdarel.sdk.listener.OnAccountManagerListener;
import com.galdarel.sdk.listener.OnLoginListener;
import com.galdarel.sdk.util.ScreenInfo;
import com.galdarel.sdk.util.ToastUtil;
import com.galdarel.sdk.util.UiPublicFunctions;
import com.galdarel.sdk.util.Utils;

/**
 * A toolbar popup with four tiles and a centre close button, placed at fixed pixel offsets.
 * setContext must run before show, because windowView is built there and show wraps it in the
 * window.
 */
public final class ToolBarPopWindow implements OnDismissListener {

	private Activity mActivity = null;
	/**
	 * This is created on the first show and reused after that. The dismiss calls in the click
	 * handlers check it for null, since it may not exist yet.
	 */
	private PopupWindow mPopupWindow = null;

	/**
	 * 是否临时屏蔽弹窗
	 */
	private boolean isTempHide = false;
	private GMcenter gMcenter;
	private View windowView = null;
	/**
	 * Every pixel size, offset and text size is multiplied by this value, and setContext pins it
	 * at 1.0.
	 */
	private float scale;

	/**
	 * The four ImageViews are created before initUI runs, since initUI only sizes, decorates and
	 * attaches them. Any exception is logged and leaves windowView null.
	 */
	public void setContext(Activity mActivity) {
		this.mActivity = mActivity;
		this.gMcenter = GMcenter.getInstance(this.mActivity);

		// An exception anywhere here leaves windowView null, and show would then wrap a null view.
		try {
			scale = ScreenInfo.getScale(this.mActivity);
			// 固定使用 1.0 的缩放比例
			scale = 1.0f;
			imageAccountManage = new ImageView(this.mActivity);
			imageMore = new ImageView(this.mActivity);
			imagePlayerArea = new ImageView(this.mActivity);
			imageSearchMoney = new ImageView(this.mActivity);
			windowView = initUI();
		} catch (Exception e) {
			Utils.E(e.toString());
		}
	}

	private ImageView imageAccountManage;
	private ImageView imageMore;
	private ImageView imagePlayerArea;
	private ImageView imageSearchMoney;
	private OnDismissListener onDismissListener;

	/**
	 * Places children only by left and top margins inside a RelativeLayout, so positions are
	 * absolute pixels times scale. The left column is at x=75 and the right at x=322. The top row
	 * is at y=70 and the bottom at y=270. At scale 1.0 the right tile ends at 442 and the bottom
	 * tile at 420, inside the 508 window.
	 */
	private View initUI() {
		RelativeLayout root = new RelativeLayout(mActivity);
		root.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		root.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_background_toolbar"));
		RelativeLayout.LayoutParams playerAreaParams = new RelativeLayout.LayoutParams((int) (120 * scale), (int) (150 * scale));
		LinearLayout playerAreaTile = new LinearLayout(mActivity);
		playerAreaTile.setLayoutParams(playerAreaParams);
		playerAreaTile.setOrientation(LinearLayout.VERTICAL);
		playerAreaTile.setGravity(Gravity.CENTER_HORIZONTAL);
		// Setting the margins after setLayoutParams still works, because the view keeps this same
		// params object and reads it at layout time.
		playerAreaParams.leftMargin = (int) (75 * scale);
		playerAreaParams.topMargin = (int) (70 * scale);

		// The left column's images share this one params object (103x99) and the right column's
		// share rightImageParams (99x103). Changing a field on either object resizes both images
		// that use it.
		LinearLayout.LayoutParams leftImageParams = new LinearLayout.LayoutParams((int) (103 * scale), (int) (99 * scale));
		imagePlayerArea.setLayoutParams(leftImageParams);
		imagePlayerArea.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_bbs"));

		// Tapping this tile does nothing.
		playerAreaTile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});

		TextView playerAreaText = new TextView(mActivity);
		playerAreaText.setPadding(0, 0, 0, 0);
		playerAreaText.setTextColor(Color.WHITE);
		// The text size is in raw pixels, so the label stays 26 pixels times scale whatever the
		// screen density.
		playerAreaText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
		playerAreaText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		playerAreaText.setText("游戏专区");

		playerAreaTile.addView(imagePlayerArea);
		playerAreaTile.addView(playerAreaText);

		RelativeLayout.LayoutParams moreParams = new RelativeLayout.LayoutParams((int) (120 * scale), (int) (150 * scale));
		LinearLayout moreTile = new LinearLayout(mActivity);
		moreTile.setLayoutParams(moreParams);
		moreTile.setOrientation(LinearLayout.VERTICAL);
		moreTile.setGravity(Gravity.CENTER_HORIZONTAL);
		moreParams.leftMargin = (int) (75 * scale);
		moreParams.topMargin = (int) (270 * scale);
		imageMore.setLayoutParams(leftImageParams);
		imageMore.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_moreapp"));

		moreTile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// When the network is up the tap does nothing, and when offline it shows a short
				// toast.
				if(!UiPublicFunctions.isNetworkConnected(mActivity)){
					ToastUtil.showShortToast(mActivity,"网络不通,请检查你的网络！");
				}
			}
		});

		TextView moreText = new TextView(mActivity);
		moreText.setPadding(0, 0, 0, 0);
		moreText.setTextColor(Color.WHITE);
		moreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
		moreText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		moreText.setText("更多");


		moreTile.addView(imageMore);
		moreTile.addView(moreText);

		RelativeLayout.LayoutParams accountParams = new RelativeLayout.LayoutParams((int) (120 * scale), (int) (150 * scale));
		LinearLayout accountTile = new LinearLayout(mActivity);
		accountTile.setLayoutParams(accountParams);
		accountTile.setOrientation(LinearLayout.VERTICAL);
		accountTile.setGravity(Gravity.CENTER_HORIZONTAL);
		accountParams.leftMargin = (int) (322 * scale);
		accountParams.topMargin = (int) (70 * scale);

		LinearLayout.LayoutParams rightImageParams = new LinearLayout.LayoutParams((int) (99 * scale), (int) (103 * scale));
		imageAccountManage.setLayoutParams(rightImageParams);
		imageAccountManage.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_user"));

		accountTile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// A value of 1 counts as logged in. Any other value closes the toolbar, shows a
				// toast and asks GMcenter to check the login.
				if(gMcenter.getIsLogin() == 1) {

					// The account and login listeners are empty, and showAccountManage never
					// passes the login listener on. Only the dismiss listener acts, closing this
					// toolbar when the account window goes away.
					showAccountManage(new OnAccountManagerListener() {

						@Override
						public void OnSettingComplete(int code) {

						}

						@Override
						public void OnLogout() {

						}

					}, new OnLoginListener() {

						@Override
						public void OnLoginCancel() {

						}

						@Override
						public void OnLoginComplete(String userId, String username, String token) {

						}

						@Override
						public void OnLoginFailed() {

						}

					}, new OnDismissListener() {

						@Override
						public void onDismiss() {
							if (mPopupWindow != null) {
								mPopupWindow.dismiss();
							}
						}

					});
				}else {
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
					}
					ToastUtil.showShortToast(mActivity,"未登录");
					gMcenter.checkLogin();
				}
			}
		});

		TextView accountText = new TextView(mActivity);
		accountText.setPadding(0, 0, 0, 0);
		accountText.setTextColor(Color.WHITE);
		accountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
		accountText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		accountText.setText("帐号管理");

		accountTile.addView(imageAccountManage);
		accountTile.addView(accountText);

		RelativeLayout.LayoutParams payOrderParams = new RelativeLayout.LayoutParams((int) (120 * scale), (int) (150 * scale));
		LinearLayout payOrderTile = new LinearLayout(mActivity);
		payOrderTile.setLayoutParams(payOrderParams);
		payOrderTile.setOrientation(LinearLayout.VERTICAL);
		payOrderTile.setGravity(Gravity.CENTER_HORIZONTAL);
		payOrderParams.leftMargin = (int) (322 * scale);
		payOrderParams.topMargin = (int) (270 * scale);
		imageSearchMoney.setLayoutParams(rightImageParams);
		imageSearchMoney.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_payorder"));

		payOrderTile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

		TextView payOrderText = new TextView(mActivity);
		payOrderText.setPadding(0, 0, 0, 0);
		payOrderText.setTextColor(Color.WHITE);
		payOrderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
		payOrderText.setGravity(Gravity.CENTER_HORIZONTAL);
		payOrderText.setText("充值查询");

		payOrderTile.addView(imageSearchMoney);
		payOrderTile.addView(payOrderText);

		// 退出

		RelativeLayout.LayoutParams rlQuit = new RelativeLayout.LayoutParams((int) (100 * scale), (int) (103 * scale));
		Button buttonQuit = new Button(mActivity);
		buttonQuit.setLayoutParams(rlQuit);
		// A 100 by 103 button at (203, 203) has its centre near (253, 254), about the middle of
		// the 508 square.
		rlQuit.leftMargin = (int) (203 * scale);
		rlQuit.topMargin = (int) (203 * scale);

		buttonQuit.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_bg"));

		buttonQuit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// This button lives only inside windowView, which is displayed only through
				// mPopupWindow, so the window exists whenever it can be clicked.
				mPopupWindow.dismiss();
			}
		});


		root.addView(playerAreaTile);
		root.addView(moreTile);
		root.addView(accountTile);
		root.addView(payOrderTile);
		root.addView(buttonQuit);

		return root;
	}

	/**
	 * Does no setup, so setContext must be called before show.
	 */
	public ToolBarPopWindow() {

	}

	/**
	 * Builds and shows the window only on the first call. Later calls return it without showing it
	 * again, even after a dismiss. If the Activity is finishing on that first call, the window is
	 * built but never shown by this method.
	 */
	public PopupWindow show() {

		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(windowView, (int) (508 * scale), (int) (508 * scale));
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// A background drawable, together with focusable and outside-touchable, lets a touch
			// outside or the back key close the window.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setAnimationStyle(MResource.getIdByName(mActivity, "style", "game_sdk_MyAnim"));
			mPopupWindow.update();
			if (mActivity instanceof Activity) {
				if (!mActivity.isFinishing()) {
					// Gravity.CENTER with zero offsets centres the popup on the screen.
					mPopupWindow.showAtLocation(new TextView(mActivity), Gravity.CENTER, 0, 0);
				}
			}

		}
		return mPopupWindow;
	}


	/**
	 * 显示帐号管理界面
	 */
	private void showAccountManage(OnAccountManagerListener onAccountManagerListener, OnLoginListener onLoginListener, OnDismissListener onDismissListener) {
		// Only the account listener and the dismiss listener go to the new window, and this class
		// keeps no reference to it.
		new ManagerAccountPopWindow(mActivity, onAccountManagerListener, onDismissListener);
	}

	/**
	 * The body is empty, and show never registers this object with setOnDismissListener.
	 */
	@Override
	public void onDismiss() {

	}

}
