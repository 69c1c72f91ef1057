/*
 * Builds and shows a centered popup for managing the signed-in game account. It has two screens: a
 * main screen with the account line, a change-password row, an optional security-phone row and a
 * logout button, and a change-password screen that is built the first time it is needed. Both
 * screens share the one mPopupWindow field. A switch dismisses the current popup and nulls the
 * field, so createPopWindow makes a fresh PopupWindow around the other view. windowType records
 * which screen was last chosen, and the main screen's close callback reads it. A password change
 * goes requestChangePassword → MarketAPI.pwdChange → onSuccess/onError, and pwdChange blocks a
 * second request until a reply arrives; a successful reply goes through mHandler, which clears the
 * saved password and logs out.
 */
package com.galdarel.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarel.sdk.center.GMcenter;
import com.galdarel.sdk.center.MResource;
import com.galdarel.sdk.data.PropertiesInfo;
import com.galdarel.sdk.listener.OnAccountManagerListener;
import com.galdarel.sdk.listener.PopWindowInterface;
import com.galdarel.sdk.util.ApiAsyncTask;
import com.galdarel.sdk.util.MarketAPI;
import com.galdarel.sdk.util.ScreenInfo;
import com.galdarel.sdk.util.ToastUtil;
import com.galdarel.sdk.util.ToolsUtil;
import com.galdarel.sdk.util.Utils;

import org.json.JSONObject;

/**
 * Implements ApiRequestListener so MarketAPI.pwdChange reports back through onSuccess and onError
 * with its request id.
 */
public class ManagerAccountPopWindow implements ApiAsyncTask.ApiRequestListener {
	private Context mContext;
	/**
	 * The popup currently shown. It is nulled whenever the other screen is to appear, because
	 * createPopWindow only builds a new window when this is null and otherwise reshows the old one
	 * with its old content.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * 0 while the account-management screen is meant to be up, 1 after the change-password row was
	 * tapped; backToAccountManagerState and the change-password back button reset it to 0.
	 */
	private int windowType = 0;
	/**
	 * Ratio from ScreenInfo.getScale applied to every design pixel value below. Sizes and text
	 * sizes are set in raw pixels, so scale 1.5 turns a 26 px design text size into 39 px.
	 */
	private float scale;
	/**
	 * Popup size in design pixels; with scale 1.5 the window is (int)(610*1.5)=915 by
	 * (int)(550*1.5)=825 px.
	 */
	private int designWidth = 610;
	private int designHeight = 550;
	private PropertiesInfo propertiesInfo;
	/**
	 * Created once in the constructor and added to a layout in initUI; a View can have only one
	 * parent, so the layout holding it must be built only once.
	 */
	private TextView currentuser;
	private TextView changepassword_currentuser;
	/**
	 * The three password fields and the save button are fields so requestChangePassword can read
	 * them. They sit in the cached changePasswordView, so typed text stays when the user leaves
	 * that screen and comes back.
	 */
	private EditText changepassword_oldpassword;
	private EditText changepassword_neweditpassword1;
	private EditText changepassword_neweditpassword2;
	private Button changepassword_button;
	private GMcenter gMcenter;
	/**
	 * Change-password screen, built on first use and reused on later visits instead of rebuilt.
	 */
	private View changePasswordView;
	/**
	 * True from the moment a change-password request is sent until onSuccess or onError for
	 * request 13 arrives; while true, a further tap on save sends nothing and shows no message.
	 */
	private boolean pwdChange;
	// 账户管理界面的view
	private View accountManagerView;
	/**
	 * Passed on to AccountSecutitySettingPopWindow when the security-phone row is tapped.
	 */
	private OnAccountManagerListener accountManagerListener;

	/**
	 * Construction both builds and shows the main screen, so the popup appears as soon as the
	 * object is created, provided mContext is an Activity that is not finishing.
	 */
	public ManagerAccountPopWindow(Context mContext,
			OnAccountManagerListener managerListener, OnDismissListener listener) {
		super();
		this.mContext = mContext;
		gMcenter = GMcenter.getInstance(mContext);
		this.accountManagerListener = managerListener;
		ScreenInfo.getInstance();
		// Read before any layout is built, since every size in initUI is multiplied by it.
		scale = ScreenInfo.getScale(mContext);
		// The shared widgets must exist before initUI and createChangePasswordUi run, because
		// those methods add these same instances to their layouts.
		currentuser = new TextView(mContext);
		changepassword_currentuser = new TextView(mContext);
		changepassword_oldpassword = new EditText(mContext);
		changepassword_neweditpassword1 = new EditText(mContext);
		changepassword_neweditpassword2 = new EditText(mContext);
		changepassword_button = new Button(mContext);
		if (propertiesInfo != null) {
			String user = propertiesInfo.username;
			currentuser.setText(user);
			changepassword_currentuser.setText(user);
		}
		// Kept in accountManagerView so backToAccountManagerState can reshow the same view without
		// rebuilding it.
		accountManagerView = initUI();
		showWindow(accountManagerView);
	}

	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Both handled codes carry the toast text in obj; other what values are ignored.
			String content = (String) msg.obj;
			switch (msg.what) {
			case 2001:
				ToastUtil.showShortToast(mContext, content);
				// Null when the change-password screen was closed before the reply came.
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				// Success blanks every stored copy of the password for the current user: the
				// single value under "p" and, for each saved account i in 0..userrnums-1 whose
				// username_i equals the current username, password_i. With userrnums 3 and the
				// user stored at index 1, only password_1 is blanked.
				SharedPreferences prefs = mContext.getSharedPreferences("abc",
						Context.MODE_PRIVATE);
				Editor editor = prefs.edit();
				editor.putString("p", "");
				// 移除数据列表里面的密码
				int count = prefs.getInt("userrnums", 0);
				for (int i = 0; i < count; i++) {
					String name = prefs.getString("username_" + i, null);
					if (name.equals(gMcenter.getUsername())) {
						editor.putString("password_" + i, "");
					}
				}
				// commit writes synchronously, so the blanked passwords are stored before logout
				// runs.
				editor.commit();
				// The session is ended after a successful change, matching the 2001 message that
				// asks the user to sign in again.
				gMcenter.logout();
				break;
			// Failure only shows the toast; the change-password screen stays open with its input
			// so the user can retry.
			case 2002:
				ToastUtil.showShortToast(mContext, content);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Packs the code and text into a Message for mHandler instead of touching the UI directly, so
	 * it can be called from onSuccess.
	 */
	protected void showToastTips(int what, String content) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = content;
		mHandler.sendMessage(msg);
	}

	/**
	 * Shows nothing when mContext is not an Activity or the Activity is finishing, leaving
	 * mPopupWindow as it was; callers that nulled it first then have no window.
	 */
	private void showWindow(View root) {
		if (mContext instanceof Activity) {
			if (!((Activity) mContext).isFinishing()) {
				// A fresh, unattached TextView is passed as the anchor; placement comes from
				// Gravity.CENTER with zero offsets.
				createPopWindow(new TextView(mContext), root);
			}
		}
	}

	private void createPopWindow(View anchor, View rootView) {
		// An existing window is reused as is and keeps the root view it was built with, which is
		// why screen switches null mPopupWindow before calling showWindow.
		if (mPopupWindow == null) {
			int width = (int) (designWidth * scale);
			int height = (int) (designHeight * scale);
			mPopupWindow = new PopupWindow(rootView, width, height);
		}
		// Focusable so the password fields on the change-password screen can take keyboard input.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(false);
		// ADJUST_RESIZE lets the window resize when the soft keyboard opens.
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.update();
		mPopupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

	/**
	 * Builds the main screen: a BasePopBackground holding a title 50*scale from the top and a
	 * vertical body with the account line, the change-password row, the security-phone row when
	 * allowed, and the logout button. It adds the currentuser field view, so it must run only once
	 * per instance.
	 */
	private View initUI() {
		BasePopBackground pop_Background = new BasePopBackground(mContext,
				scale, true, false, true, new PopWindowInterface() {

					@Override
					public void closewindow() {
						// windowType is 1 only after the change-password row was tapped; in that
						// case closing returns to the main screen instead of closing the whole
						// popup.
						if (windowType == 1) {
							backToAccountManagerState();
						} else {
							mPopupWindow.dismiss();
						}
					}

					// Left empty, so a back-button event on this screen has no effect.
					@Override
					public void backbuttonclick() {
					}
				});

		RelativeLayout.LayoutParams layoutparams_popbackground = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		pop_Background.setLayoutParams(layoutparams_popbackground);

		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout linearLayout_title = new LinearLayout(mContext);
		linearLayout_title.setLayoutParams(titleParams);
		linearLayout_title.setOrientation(LinearLayout.HORIZONTAL);

		titleParams.topMargin = (int) (50 * scale);
		linearLayout_title.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView account_Title = new TextView(mContext);
		account_Title.setTextColor(Color.WHITE);
		account_Title.setText("帐号管理");
		account_Title.getPaint().setFakeBoldText(true);
		// Text size in raw pixels scaled like the layout, so the title is 35 px at scale 1.
		account_Title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35 * scale);
		linearLayout_title.addView(account_Title);

		RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout changeAccount = new LinearLayout(mContext);
		changeAccount.setLayoutParams(bodyParams);
		changeAccount.setOrientation(LinearLayout.VERTICAL);
		// 第一排的两行和按钮的距离
		bodyParams.topMargin = (int) (138 * scale);
		changeAccount.setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout.LayoutParams accountRowParams = new LinearLayout.LayoutParams(
				(int) (513 * scale), LayoutParams.WRAP_CONTENT);
		LinearLayout accountNumber_LinearLayout = new LinearLayout(mContext);
		accountNumber_LinearLayout.setLayoutParams(accountRowParams);
		accountNumber_LinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		accountNumber_LinearLayout.setGravity(Gravity.CENTER_VERTICAL);

		TextView changeAccount_account = new TextView(mContext);
		changeAccount_account.setTextColor(Color.parseColor("#047fef"));
		changeAccount_account.setText("账号:" + gMcenter.getUsername());
		changeAccount_account.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				26 * scale);
		accountNumber_LinearLayout.addView(changeAccount_account);
		accountNumber_LinearLayout.addView(currentuser);
		changeAccount.addView(accountNumber_LinearLayout);

		LinearLayout.LayoutParams changePasswordRowParams = new LinearLayout.LayoutParams(
				(int) (513 * scale), (int) (65 * scale));
		// Each row sits 20*scale below the account line; with scale 2 that is 40 px.
		changePasswordRowParams.topMargin = (int) (20 * scale);
		LinearLayout changePassword = new LinearLayout(mContext);
		changePassword.setLayoutParams(changePasswordRowParams);
		changePassword.setOrientation(LinearLayout.HORIZONTAL);
		changePassword.setGravity(Gravity.CENTER_VERTICAL);
		changePassword.setBackgroundResource(MResource.getIdByName(mContext,
				"drawable", "game_sdk_inputbox2"));

		LinearLayout.LayoutParams rowTitleParams = new LinearLayout.LayoutParams(
				(int) (460 * scale), LayoutParams.WRAP_CONTENT);
		TextView changePassword_title = new TextView(mContext);
		changePassword_title.setTextColor(Color.WHITE);
		changePassword_title.setLayoutParams(rowTitleParams);
		changePassword_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				26 * scale);
		changePassword_title.setPadding((int) (12 * scale), 0, 0, 0);
		changePassword_title.setText("修改密码");

		LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
				(int) (24 * scale), (int) (41 * scale));
		Button rightarrow_button = new Button(mContext);
		rightarrow_button.setLayoutParams(arrowParams);
		rightarrow_button.setBackgroundResource(MResource.getIdByName(mContext,
				"drawable", "game_sdk_rightarrow"));

		changePassword.addView(changePassword_title);
		changePassword.addView(rightarrow_button);
		// Switches to the change-password screen. It marks windowType 1, builds that screen only
		// the first time, then dismisses and nulls the current window so createPopWindow wraps the
		// new view in a fresh PopupWindow.
		changePassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				windowType = 1;
				if (changePasswordView == null) {
					changePasswordView = createChangePasswordUi();
				}
				mPopupWindow.dismiss();
				// Without this null, createPopWindow would reshow the old window with the main
				// screen's content.
				mPopupWindow = null;
				showWindow(changePasswordView);
			}
		});
		changeAccount.addView(changePassword);

		LinearLayout.LayoutParams layoutparams_changephoneNumber = new LinearLayout.LayoutParams(
				(int) (513 * scale), (int) (65 * scale));
		layoutparams_changephoneNumber.topMargin = (int) (15 * scale);
		LinearLayout changephoneNumber = new LinearLayout(mContext); // 设置密保手机
		changephoneNumber.setLayoutParams(layoutparams_changephoneNumber);
		changephoneNumber.setOrientation(LinearLayout.HORIZONTAL);
		changephoneNumber.setGravity(Gravity.CENTER_VERTICAL);
		changephoneNumber.setBackgroundResource(MResource.getIdByName(mContext,
				"drawable", "game_sdk_inputbox2"));

		TextView phoneNumber_title = new TextView(mContext);

		phoneNumber_title.setTextColor(Color.WHITE);
		// Reuses rowTitleParams from the change-password title, so any edit to that object resizes
		// both titles. arrowParams is shared by both arrows in the same way.
		phoneNumber_title.setLayoutParams(rowTitleParams);
		phoneNumber_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);

		phoneNumber_title.setPadding((int) (12 * scale), 0, 0, 0);
		phoneNumber_title.setText("设置密保手机");

		Button phoneNumber_rightarrow_button = new Button(mContext);
		phoneNumber_rightarrow_button.setLayoutParams(arrowParams);
		phoneNumber_rightarrow_button.setBackgroundResource(MResource
				.getIdByName(mContext, "drawable", "game_sdk_rightarrow"));

		changephoneNumber.addView(phoneNumber_title);
		changephoneNumber.addView(phoneNumber_rightarrow_button);
		// Hands off to the security-settings popup. This window is only dismissed here, and the
		// dismiss listener brings the main screen back through backToAccountManagerState, which
		// discards the old window and shows accountManagerView again.
		changephoneNumber.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mPopupWindow.dismiss();

				new AccountSecutitySettingPopWindow(mContext,
						accountManagerListener, new OnDismissListener() {

							@Override
							public void onDismiss() {
								backToAccountManagerState();
							}
						});
			}
		});

		// The security-phone row is left out when the config's ISCHECK value is 1; its click
		// listener is set either way.
		if (GMcenter.getConfigInfo().getISCHECK() != 1) {
			changeAccount.addView(changephoneNumber);
		}

		// 注销/切换账号
		LinearLayout.LayoutParams logoutLayoutParams = new LinearLayout.LayoutParams(
				(int) (513 * scale), (int) (65 * scale));
		// 第一排的两行和按钮的距离
		logoutLayoutParams.topMargin = (int) (27 * scale);
		LinearLayout logout_LinearLayout = new LinearLayout(mContext);
		logout_LinearLayout.setLayoutParams(logoutLayoutParams);
		logout_LinearLayout.setOrientation(LinearLayout.VERTICAL);
		logout_LinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout.LayoutParams logout_buttonParams = new LinearLayout.LayoutParams(
				(int) (513 * scale), (int) (65 * scale));
		Button logout_button = new Button(mContext);
		logout_button.setLayoutParams(logout_buttonParams);
		logout_button.setPadding(0, 0, 0, 0);
		logout_button.setGravity(Gravity.CENTER);
		logout_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
		logout_button.setBackgroundResource(MResource.getIdByName(mContext,
				"drawable", "game_sdk_inputbox2"));
		logout_button.setTextColor(mContext.getResources().getColorStateList(
				MResource.getIdByName(mContext, "drawable",
						"game_sdk_white_base")));
		// Logout goes through a confirmation dialog rather than logging out directly.
		logout_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showLogoutAlertDialog();
			}
		});
		logout_button.getPaint().setFakeBoldText(true);
		logout_button.setText("注销/切换帐号");
		logout_LinearLayout.addView(logout_button);

		// The logout wrapper is added after the optional security row, so when that row is left
		// out the logout button follows the change-password row directly.
		changeAccount.addView(logout_LinearLayout);
		pop_Background.addView(linearLayout_title);
		pop_Background.addView(changeAccount);
		return pop_Background;
	}

	// 返回到要最后的正常的账户管理状态
	protected void backToAccountManagerState() {
		// Returns to the main screen from any state. It resets windowType, builds the main view
		// only if it was never built, dismisses the current window if it is still showing and
		// nulls the field so a new PopupWindow wraps accountManagerView. This also works when
		// mPopupWindow is already null or already dismissed, as after the security-settings popup
		// closes.
		windowType = 0;
		if (accountManagerView == null) {
			accountManagerView = initUI();
		}
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			mPopupWindow = null;
		}
		showWindow(accountManagerView);
	}

	protected void requestChangePassword() {
		// Checks run in order and only the first failure is toasted: empty old password, a new
		// password rejected by ToolsUtil.checkPassword, then a mismatch between the two new
		// entries. All three are trimmed first, so " abc " and "abc" count as equal.
		String oldPwd = changepassword_oldpassword.getText().toString().trim();
		String newPwd1 = changepassword_neweditpassword1.getText().toString()
				.trim();
		String newPwd2 = changepassword_neweditpassword2.getText().toString()
				.trim();
		if (TextUtils.isEmpty(oldPwd)) {
			ToastUtil.showShortToast(mContext, "原始密码不能为空");
		} else if (!ToolsUtil.checkPassword(newPwd1)) {
			ToastUtil.showShortToast(mContext, "新密码不能为空");
		} else if (!newPwd1.equals(newPwd2)) {
			ToastUtil.showShortToast(mContext, "输入的两次密码不一致");
		} else if (!pwdChange) {
			// Sent only when every check passes and no request is pending; both new entries go out
			// together with the app id and the session id from GMcenter.
			MarketAPI
					.pwdChange(mContext, this, GMcenter.getConfigInfo()
							.getAPPID() + "", oldPwd, newPwd1, newPwd2, gMcenter.getSid());
			// Set after the call is made and cleared in onSuccess and onError for request 13, so
			// until a reply arrives further taps on save do nothing.
			pwdChange = true;
		}
	}

	/**
	 * 进入修改密码页面
	 */
	protected View createChangePasswordUi() {
		// Builds the change-password screen with the same title position as the main screen and a
		// body 120*scale from the top holding the account line, three password fields and the save
		// button. It adds the shared field instances, so it must run at most once; the click
		// handler caches its result in changePasswordView.
		BasePopBackground pop_Background = new BasePopBackground(mContext,
				scale, true, true, true, new PopWindowInterface() {

					@Override
					public void closewindow() {
						// Close here ends the whole popup: it dismisses and forgets the window
						// without showing the main screen, and windowType stays 1.
						if (mPopupWindow != null) {
							if (mPopupWindow.isShowing()) {
								mPopupWindow.dismiss();
							}
							mPopupWindow = null;
						}
					}

					@Override
					public void backbuttonclick() {
						// Goes back to the main screen by the same steps as
						// backToAccountManagerState.
						windowType = 0;
						if (accountManagerView == null) {
							accountManagerView = initUI();
						}
						if (mPopupWindow != null) {
							if (mPopupWindow.isShowing()) {
								mPopupWindow.dismiss();
							}
							mPopupWindow = null;
						}
						showWindow(accountManagerView);
					}
				});
		RelativeLayout.LayoutParams layoutparams_popbackground = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		pop_Background.setLayoutParams(layoutparams_popbackground);

		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout linearLayout_title = new LinearLayout(mContext);
		linearLayout_title.setLayoutParams(titleParams);
		linearLayout_title.setOrientation(LinearLayout.HORIZONTAL);

		titleParams.topMargin = (int) (50 * scale);
		linearLayout_title.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView changePasswordTitle = new TextView(mContext);
		changePasswordTitle.setTextColor(Color.WHITE);
		changePasswordTitle.setText("修改密码");
		changePasswordTitle.getPaint().setFakeBoldText(true);
		changePasswordTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35 * scale);

		linearLayout_title.addView(changePasswordTitle);

		RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout changePassword = new LinearLayout(mContext);
		changePassword.setLayoutParams(bodyParams);
		changePassword.setOrientation(LinearLayout.VERTICAL);

		bodyParams.topMargin = (int) (120 * scale);
		changePassword.setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout.LayoutParams accountRowParams = new LinearLayout.LayoutParams(
				(int) (513 * scale), LayoutParams.WRAP_CONTENT);
		LinearLayout accountNumber_LinearLayout = new LinearLayout(mContext);
		accountNumber_LinearLayout.setLayoutParams(accountRowParams);
		accountNumber_LinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		accountNumber_LinearLayout.setGravity(Gravity.CENTER_VERTICAL);

		TextView changePassword_account = new TextView(mContext);
		changePassword_account.setTextColor(Color.parseColor("#047fef"));
		changePassword_account.setText("账号:" + gMcenter.getUsername());
		changePassword_account.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				26 * scale);

		// Styles the shared changepassword_currentuser view placed next to the account label.
		changepassword_currentuser.setTextColor(Color.parseColor("#047fef"));
		changepassword_currentuser.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				26 * scale);
		accountNumber_LinearLayout.addView(changePassword_account);
		accountNumber_LinearLayout.addView(changepassword_currentuser);
		changePassword.addView(accountNumber_LinearLayout);

		LinearLayout.LayoutParams oldPasswordParams = new LinearLayout.LayoutParams(
				(int) (506 * scale), (int) (66 * scale));
		oldPasswordParams.topMargin = (int) (20 * scale);
		changepassword_oldpassword.setHint("请输入原密码");
		changepassword_oldpassword.setLayoutParams(oldPasswordParams);

		// TYPE_TEXT_VARIATION_PASSWORD masks the typed characters and only takes effect when
		// combined with TYPE_CLASS_TEXT.
		changepassword_oldpassword.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		changepassword_oldpassword.setSingleLine(true);

		changepassword_oldpassword.setTextColor(mContext.getResources().getColor(MResource.getIdByName(mContext,
				"color", "game_sdk_black")));
		changepassword_oldpassword.setBackgroundResource(MResource
				.getIdByName(mContext, "drawable", "game_sdk_inputbox"));
		changepassword_oldpassword.setGravity(Gravity.CENTER_VERTICAL);

		// Left padding only, keeping hint and text 10*scale from the box edge.
		changepassword_oldpassword.setPadding((int) (10 * scale), 0, 0, 0);
		changepassword_oldpassword.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				26 * scale);
		changePassword.addView(changepassword_oldpassword);

		LinearLayout.LayoutParams newPasswordParams = new LinearLayout.LayoutParams(
				(int) (506 * scale), (int) (66 * scale));
		newPasswordParams.topMargin = (int) (15 * scale);
		changepassword_neweditpassword1.setHint("请输入新密码");
		changepassword_neweditpassword1.setLayoutParams(newPasswordParams);

		changepassword_neweditpassword1.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		changepassword_neweditpassword1.setSingleLine(true);
		changepassword_neweditpassword1.setGravity(Gravity.CENTER_VERTICAL);

		changepassword_neweditpassword1.setPadding((int) (10 * scale), 0, 0, 0);
		changepassword_neweditpassword1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				26 * scale);
		changepassword_neweditpassword1.setTextColor(mContext.getResources().getColor(MResource.getIdByName(
				mContext, "color", "game_sdk_black")));
		changepassword_neweditpassword1.setBackgroundResource(MResource
				.getIdByName(mContext, "drawable", "game_sdk_inputbox"));
		changePassword.addView(changepassword_neweditpassword1);

		changepassword_neweditpassword2.setHint("请确认新密码");
		// Shares newPasswordParams with the first new-password field. Changing its size or margin
		// affects both fields.
		changepassword_neweditpassword2.setLayoutParams(newPasswordParams);

		changepassword_neweditpassword2.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		changepassword_neweditpassword2.setSingleLine(true);

		changepassword_neweditpassword2.setGravity(Gravity.CENTER_VERTICAL);

		changepassword_neweditpassword2.setPadding((int) (10 * scale), 0, 0, 0);
		changepassword_neweditpassword2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				26 * scale);
		changepassword_neweditpassword2.setTextColor(mContext.getResources().getColor(MResource.getIdByName(
				mContext, "color", "game_sdk_black")));
		changepassword_neweditpassword2.setBackgroundResource(MResource
				.getIdByName(mContext, "drawable", "game_sdk_inputbox"));

		changePassword.addView(changepassword_neweditpassword2);
		LinearLayout.LayoutParams saveButtonParams = new LinearLayout.LayoutParams(
				(int) (513 * scale), (int) (65 * scale));
		// A larger 35*scale gap separates the save button from the last field.
		saveButtonParams.topMargin = (int) (35 * scale);

		changepassword_button.setLayoutParams(saveButtonParams);

		changepassword_button.setGravity(Gravity.CENTER);

		changepassword_button.setPadding(0, 0, 0, 0);
		changepassword_button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				30 * scale);

		changepassword_button.setTextColor(mContext.getResources()
				.getColorStateList(
						MResource.getIdByName(mContext, "drawable",
								"game_sdk_white_base")));
		changepassword_button.setText("保存");
		changepassword_button.setBackgroundResource(MResource.getIdByName(
				mContext, "drawable", "game_sdk_inputbox2"));
		// Save only validates and maybe sends; leaving the screen on success happens later through
		// mHandler code 2001.
		changepassword_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				requestChangePassword();
			}
		});

		changePassword.addView(changepassword_button);

		pop_Background.addView(linearLayout_title);
		pop_Background.addView(changePassword);
		return pop_Background;
	}

	// 显示注销用户框
	private void showLogoutAlertDialog() {
		// On confirm, marks the session as logged out, closes this popup and calls logout; cancel
		// leaves everything open.
		AlertDialogPopWindow dialog = new AlertDialogPopWindow(mContext);
		dialog.setTitle("注销账号");
		dialog.setMessage("注销当前登陆可以切换账号,确认要注销吗？");
		dialog.setOnClickListener(new AlertDialogPopWindow.DialogClickListener() {

			@Override
			public void ClickOk() {
				gMcenter.setIsLogin(0);
				mPopupWindow.dismiss();
				gMcenter.logout();
			}

			@Override
			public void ClickCancel() {
			}
		});
		dialog.show();
	}

	@Override
	public void onSuccess(int requestId, Object obj) {
		// 13: 修改密码请求
		if (requestId == 13) {
			pwdChange = false;
			if (obj != null && obj.toString().length() > 0) {
				try {
					// The raw reply is first passed through Utils.jsonDecoder; a null result shows
					// nothing.
					String repString = Utils.jsonDecoder(obj.toString());
					if (repString != null) {
						JSONObject jsonObject = new JSONObject(repString);
						// code 1 means success, and any other value, such as 0, sends the failure
						// message. A missing code field throws JSONException, which is caught and
						// only printed, so the user sees no message.
						if (jsonObject.getInt("code") == 1) {
							showToastTips(2001, "密码修改成功,请重新登录");
						} else {
							showToastTips(2002, "密码修改失败");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onError(int requestId, int code) {
		if (requestId == 13) {
			pwdChange = false;
		}
	}

}
