/*
 * Shows a security prompt in a PopupWindow and a reset-password screen that uses SMS codes. The
 * config flags from GMcenter decide whether the prompt asks for real-name verification, for
 * binding a phone, or for neither. The constructor creates every widget up front, builds the
 * prompt with initUI and shows it through showWindow and createPopWindow. Code and reset requests
 * go to MarketAPI with this object as listener. onSuccess parses each reply and posts a message id
 * through showToastTips to mHandler, which shows toasts, switches screens or returns to login
 * through gMcenter.checkLogin. The in-flight flags and oldTime stop duplicate requests and enforce
 * a 60-second gap between code sends.
 */
package com.galdarel.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.galdarel.sdk.center.GMcenter;
import com.galdarel.sdk.center.MResource;
import com.galdarel.sdk.listener.OnAccountManagerListener;
import com.galdarel.sdk.listener.PopWindowInterface;
import com.galdarel.sdk.util.ApiAsyncTask;
import com.galdarel.sdk.util.ColorUtil;
import com.galdarel.sdk.util.MarketAPI;
import com.galdarel.sdk.util.ScreenInfo;
import com.galdarel.sdk.util.ShapeUtil;
import com.galdarel.sdk.util.ToastUtil;
import com.galdarel.sdk.util.ToolsUtil;
import com.galdarel.sdk.util.Utils;

import org.json.JSONObject;

public class LoginTipPopWindow implements ApiAsyncTask.ApiRequestListener{
	
	/**
	 * Hosts every view built here, gives the SharedPreferences for the no-tips choice, and is
	 * checked for isFinishing before a window is shown.
	 */
	private Activity mActivity;
	/**
	 * Factor from ScreenInfo that turns design pixels into real pixels; every size and margin here
	 * is multiplied by it, e.g. designWidth 740 times scale gives the popup width.
	 */
	private float scale;
	/**
	 * The single window in use; it is set to null when the screen is switched or closed for good,
	 * so createPopWindow builds a new one around the next content.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Content handed to the next PopupWindow; it must be assigned before showWindow is called.
	 */
	private View currentWindowView;
	/**
	 * Starts empty; its text is copied into the reset screen's account label and sent as the
	 * account in the verify-code request.
	 */
	private EditText editusername;
	private EditText editpassword;
	private EditText editrepassword;
	private EditText editcode;
	/**
	 * Contact value that ToolsUtil.checkPhoneAndEmail must accept before a code is requested; it
	 * is sent with both the code and reset requests and echoed in the success toast.
	 */
	private EditText editSecurityInfo;
	private Button buttonGetCheckCode;
	private Button buttonReGetCheckCode;
	private GMcenter gMcenter;
	/**
	 * Checked state is read only when the prompt is closed, where it is saved to preferences.
	 */
	private CheckBox notips;
	
	/**
	 * The reset-screen widgets are created once in the constructor and styled and placed by
	 * createResetPasswordUi.
	 */
	private  TextView resetpassword_currentuser;
	private  EditText resetpassword_checkcode;
	private  EditText resetpassword_neweditpassword1;
	private  EditText resetpassword_neweditpassword2;
	private  Button  resetpassword_button;
	/**
	 * Countdown for the re-get button, recreated on every createResetPasswordUi call and started
	 * by that button's click.
	 */
	private  TimeCount times;
	
	private EditText edittextFindAccount;
	/**
	 * The three flags mark a request in flight: set when MarketAPI is called and cleared in
	 * onSuccess or onError for ids 12, 10 and 11.
	 */
	private boolean accountFind;
	private boolean verifyCodeGet;
	private boolean pwdRest;
	
	/**
	 * Second-based time of the last code request that was allowed through; -1 means none, so the
	 * next request is sent at once.
	 */
	private long oldTime = -1;
	/**
	 * After the first successful code send this is true, so later 2001 messages only toast and do
	 * not rebuild the reset screen.
	 */
	private boolean isReGetcode = false;
	
	/**
	 * Popup size in design pixels, multiplied by scale in createPopWindow.
	 */
	private int designWidth = 740;
	private int designHeight = 580;
	
	/**
	 * 跳转到重置密码界面
	 */
	private void goToResetpassword(){
		// Clearing the cooldown here lets the first press of the re-get button on the reset screen
		// go through at once, even though a code was just sent.
		oldTime = -1;
		// The prompt window is dismissed and dropped so createPopWindow makes a new PopupWindow
		// for the reset view instead of reusing the old one.
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing())
				mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		// The label is filled before the view is built, so the screen opens showing the account
		// the code was requested for.
		resetpassword_currentuser.setText(editusername.getText().toString().trim());
		currentWindowView = createResetPasswordUi();
		showWindow();
	}
	
	/**
	 * Builds the reset screen with the title 20 design px down and the body 104 px down. The back
	 * button dismisses the window and returns to login, and close only dismisses.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public View createResetPasswordUi() {
		BasePopBackground bkg = new BasePopBackground(mActivity, scale, true,true, true, new PopWindowInterface() {

			@Override
			public void closewindow() {
				mPopupWindow.dismiss();
			}

			@Override
			public void backbuttonclick() {
				mPopupWindow.dismiss();
				gMcenter.checkLogin();
			}
		});
		// Height 580 matches designHeight, so the background fills the window.
		LayoutParams bParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (580 * scale));
		bkg.setLayoutParams(bParams);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		LinearLayout mainTitle = new LinearLayout(mActivity);
		mainTitle.setLayoutParams(params);
		mainTitle.setOrientation(LinearLayout.HORIZONTAL);
		params.topMargin = (int) (20 * scale);
		mainTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		TextView title = new TextView(mActivity);
		title.setTextColor(Color.parseColor("#ffffff"));
		title.setText("重置密码");
		title.getPaint().setFakeBoldText(true);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * scale);

		mainTitle.addView(title);

		LayoutParams mainBodyParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		LinearLayout mainBody = new LinearLayout(mActivity);
		mainBody.setLayoutParams(mainBodyParams);
		mainBody.setOrientation(LinearLayout.VERTICAL);
		mainBodyParams.topMargin = (int) (104 * scale);
		mainBody.setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout.LayoutParams usernameParams = new LinearLayout.LayoutParams(
				(int) (680 * scale), LayoutParams.WRAP_CONTENT);

		LinearLayout usernameContent = new LinearLayout(mActivity);
		usernameContent.setLayoutParams(usernameParams);
		usernameContent.setOrientation(LinearLayout.HORIZONTAL);
		usernameContent.setGravity(Gravity.CENTER_VERTICAL);

		TextView usernameLab = new TextView(mActivity);
		usernameLab.setTextColor(Color.parseColor("#047fef"));
		usernameLab.setText("账号:");
		usernameLab.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);

		resetpassword_currentuser.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
		resetpassword_currentuser.setTextColor(Color.parseColor("#047fef"));

		usernameContent.addView(usernameLab);
		usernameContent.addView(resetpassword_currentuser);

		mainBody.addView(usernameContent);

		// 验证码与新密码输入框
		LinearLayout.LayoutParams paramsInput = new LinearLayout.LayoutParams(
				(int) (680 * scale), (int) (72 * scale));
		// One LayoutParams object is shared by all three inputs, so each gets the same 680 by 72
		// size and 10 px top gap.
		paramsInput.topMargin = (int) (10 * scale);
		
		resetpassword_checkcode.setHint("短信验证码");
		resetpassword_checkcode.setLayoutParams(paramsInput);
		resetpassword_checkcode.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
		resetpassword_checkcode.setSingleLine(true);
		resetpassword_checkcode.setBackground(new BitmapDrawable());
		resetpassword_checkcode.setGravity(Gravity.CENTER_VERTICAL);
		resetpassword_checkcode.setPadding((int) (10 * scale), 0, 0, 0);
		resetpassword_checkcode.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
		resetpassword_checkcode.setTextColor(Color.rgb(0, 0, 0));
		// This call replaces the empty BitmapDrawable set a few lines earlier; the later
		// background wins.
		resetpassword_checkcode.setBackgroundResource(MResource.getIdByName(
				mActivity, "drawable", "game_sdk_inputbox"));

		mainBody.addView(resetpassword_checkcode);

		resetpassword_neweditpassword1.setHint("请输入新密码");
		resetpassword_neweditpassword1.setLayoutParams(paramsInput);
		resetpassword_neweditpassword1.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		resetpassword_neweditpassword1.setSingleLine(true);
		resetpassword_neweditpassword1.setBackground(new BitmapDrawable());
		resetpassword_neweditpassword1.setGravity(Gravity.CENTER_VERTICAL);
		resetpassword_neweditpassword1.setPadding((int) (10 * scale), 0, 0, 0);
		resetpassword_neweditpassword1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
		resetpassword_neweditpassword1.setTextColor(Color.rgb(0, 0, 0));
		resetpassword_neweditpassword1.setBackgroundResource(MResource.getIdByName(
				mActivity, "drawable", "game_sdk_inputbox"));

		mainBody.addView(resetpassword_neweditpassword1);

		resetpassword_neweditpassword2.setHint("确认新密码");
		resetpassword_neweditpassword2.setLayoutParams(paramsInput);
		resetpassword_neweditpassword2.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		resetpassword_neweditpassword2.setSingleLine(true);
		resetpassword_neweditpassword2.setBackground(new BitmapDrawable());
		resetpassword_neweditpassword2.setGravity(Gravity.CENTER_VERTICAL);
		resetpassword_neweditpassword2.setPadding((int) (10 * scale), 0, 0, 0);
		resetpassword_neweditpassword2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
		resetpassword_neweditpassword2.setTextColor(Color.rgb(0, 0, 0));
		resetpassword_neweditpassword2.setBackgroundResource(MResource.getIdByName(
				mActivity, "drawable", "game_sdk_inputbox"));

		mainBody.addView(resetpassword_neweditpassword2);

		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
				(int) (513 * scale), (int) (65 * scale));
		btnParams.topMargin = (int) (15 * scale);
		resetpassword_button.setLayoutParams(btnParams);
		resetpassword_button.setGravity(Gravity.CENTER);
		resetpassword_button.setPadding(0, 0, 0, 0);
		resetpassword_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
		resetpassword_button.setTextColor(Color.WHITE);
		resetpassword_button.setText("保存");

		resetpassword_button.setBackgroundResource(MResource.getIdByName(mActivity,"drawable", "game_sdk_inputbox2"));
		// Swaps to the pressed drawable on down and back on up; returning false lets the event
		// still reach the click listener that calls reSetPwd.
		resetpassword_button.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if(event.getAction()==MotionEvent.ACTION_DOWN){
					v.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox2_click"));
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					v.setBackgroundResource(MResource.getIdByName(mActivity,"drawable", "game_sdk_inputbox2"));
				}
				return false;
			}
		});
		resetpassword_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				reSetPwd();  
			}
		});

		// Shares btnParams with the save button, so both buttons get the same 513 by 65 size and
		// 15 px top margin.
		buttonReGetCheckCode.setLayoutParams(btnParams);
		buttonReGetCheckCode.setGravity(Gravity.CENTER);
		buttonReGetCheckCode.setPadding(0, 0, 0, 0);
		buttonReGetCheckCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
		buttonReGetCheckCode.setTextColor(Color.WHITE);
		buttonReGetCheckCode.setText("重新获取验证码");

		buttonReGetCheckCode.setBackgroundResource(MResource.getIdByName(
				mActivity, "drawable", "game_sdk_inputbox2"));
		buttonReGetCheckCode.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					v.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox2_click"));
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					v.setBackgroundResource(MResource.getIdByName(mActivity,"drawable", "game_sdk_inputbox2"));
				}
				return false;
			}
		});
		// 60000 ms total with 1000 ms ticks, matching the 60-second wait enforced by
		// getVerifyCode.
		times= new TimeCount(60000, 1000);
		buttonReGetCheckCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getVerifyCode();
				// The countdown starts even when getVerifyCode refused the request because of the
				// cooldown or a bad contact.
				times.start();
			}
		});

		mainBody.addView(resetpassword_button);
		mainBody.addView(buttonReGetCheckCode);

		bkg.addView(mainTitle);
		bkg.addView(mainBody);

		return bkg;
	}
	
	/**
	 * 获取验证码
	 */
	private void getVerifyCode(){
		// A request goes out only when the contact passes the check and at least 60 seconds have
		// passed since oldTime.
		if(ToolsUtil.checkPhoneAndEmail(editSecurityInfo.getText().toString().trim())){
			
			boolean isCanGetCode = false;
			
			long curentSecond =  System.currentTimeMillis() / 1000;
			// Example: with oldTime 1000 and now 1030, diff is 30, so a toast is shown and nothing
			// is sent; at 1065, diff is 65, so oldTime becomes 1065 and the request is sent.
			if(oldTime == -1){
				oldTime = curentSecond;
				isCanGetCode = true;
			}else{
				long diff = System.currentTimeMillis() / 1000 - oldTime;
				if(diff < 60){
					ToastUtil.showShortToast(mActivity, "请在60秒后重新发送");
				}else{
					oldTime = curentSecond;
					isCanGetCode = true;
				}
			}
			if(isCanGetCode){
				requestGetVerifyCode();
			}
			
		}else{
			ToastUtil.showShortToast(mActivity, "手机有误");
		}
	}
		
	/**
	 * 请求验证码
	 */
	private void requestGetVerifyCode(){
		// Blocks a second send until onSuccess or onError for id 10 clears the flag. Its arguments
		// are the contact, the account and two empty strings.
		if(!verifyCodeGet){
			MarketAPI.verifyCodeGet(mActivity, this, editSecurityInfo.getText().toString(), editusername.getText().toString(), "", "");
			verifyCodeGet = true;
		}
	}
	
	/**
	 * 重置密码
	 */
	private void reSetPwd(){
		// The checks run in order: the code must be non-empty, newPwd1 must pass
		// ToolsUtil.checkPassword, and both entries must be equal. The first failure toasts and
		// stops.
		String newPwd1 = resetpassword_neweditpassword1.getText().toString().trim();
		String newPwd2 = resetpassword_neweditpassword2.getText().toString().trim();
		
		if(TextUtils.isEmpty(resetpassword_checkcode.getText().toString().trim())){
			ToastUtil.showShortToast(mActivity, "验证码不能为空");
			return;
		}
		
		if(!ToolsUtil.checkPassword(newPwd1)){
			ToastUtil.showShortToast(mActivity, "账号为6-20位中/英文+数字,不能是纯数字");
			return;
		}
		
		
		// Both values were trimmed, so "abc123 " and "abc123" count as equal.
		if(!newPwd1.equals(newPwd2)){
			ToastUtil.showShortToast(mActivity, "输入的两次密码不一致");
			return;
		}
		requestResetPwd();
	}
	
	
	/**
	 * 请求重置密码
	 */
	private void requestResetPwd(){
		
		// Same guard as the code request, here keyed to id 11. The code, the contact and both
		// passwords are sent trimmed.
		if(!pwdRest){
			MarketAPI.pwdRest(mActivity, this, resetpassword_checkcode.getText().toString().trim(), editSecurityInfo.getText().toString().trim(), resetpassword_neweditpassword1.getText().toString().trim(), resetpassword_neweditpassword2.getText().toString().trim());
			pwdRest = true;
		}
	}
	
	
	
	/**
	 * Ids 2001 and 2002 are the code-send results, 3001 and 3002 the reset results, and 4001 and
	 * 4002 the account-find results. 4002 is also used by initUI to refuse closing. Ids ending in
	 * 1 change screens; ids ending in 2 only toast.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// obj is the String given to showToastTips.
			String toastS = (String) msg.obj;
			switch (msg.what) {
			
			case 2001: {
				ToastUtil.showShortToast(mActivity, toastS);
				// Only the first successful send opens the reset screen; sends from the re-get
				// button only toast.
				if(!isReGetcode){
					isReGetcode = true;
					goToResetpassword();
				}
				break;
			}
			
			
			case 2002: {
				ToastUtil.showShortToast(mActivity, toastS);
				break;
			}
			
			
			
			
			case 3001: {
				ToastUtil.showShortToast(mActivity, toastS);
				// Nulling the window makes any later showWindow build a fresh PopupWindow;
				// checkLogin then hands control back to the login flow.
				if (mPopupWindow != null) {
					if(mPopupWindow.isShowing())
						mPopupWindow.dismiss();
					mPopupWindow = null;
				}
				gMcenter.checkLogin();
				break;
			}
			
			case 3002: {
				ToastUtil.showShortToast(mActivity, toastS);
				break;
			}

			case 4001: {
				ToastUtil.showShortToast(mActivity, toastS);
				if (mPopupWindow != null) {
					if(mPopupWindow.isShowing())
						mPopupWindow.dismiss();
					mPopupWindow = null;
				}
				gMcenter.checkLogin();
				break;
			}
			
			case 4002: {
				ToastUtil.showShortToast(mActivity, toastS);
				break;
			}

			
			
			default:
				break;
			}

		}

	};
	
	/**
	 * Posting rather than acting directly makes the toast and window changes run on the looper of
	 * the thread that built this object, whichever thread calls this.
	 */
	protected void showToastTips(int msgID,String desc){
		Message msg = mHandler.obtainMessage();
		msg.what = msgID;
		msg.obj = desc;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Widgets are created before initUI because the builders and listeners read these fields. The
	 * prompt is shown as soon as it is constructed.
	 */
	public LoginTipPopWindow(Activity cxt) {
		mActivity = cxt;
		scale = ScreenInfo.getScale(mActivity);
		gMcenter = GMcenter.getInstance(mActivity);
		editusername = new EditText(mActivity);
		editusername.setText("");
		editpassword = new EditText(mActivity);
		editpassword.setText("");
		editrepassword = new EditText(mActivity);
		editrepassword.setText("");
		editcode = new EditText(mActivity);
		editcode.setText("");
		editSecurityInfo = new EditText(mActivity);
		buttonGetCheckCode = new Button(mActivity);
		
		buttonReGetCheckCode = new Button(mActivity);
		notips = new CheckBox(mActivity);
		resetpassword_currentuser = new TextView(mActivity);
		resetpassword_checkcode = new EditText(mActivity);
		resetpassword_neweditpassword1 = new EditText(mActivity);
		resetpassword_neweditpassword2 = new EditText(mActivity);
		resetpassword_button = new Button(mActivity);
		
		boolean isNeedShowOpenShiMing = false;
		
		if(GMcenter.getConfigInfo().getISCHECK() == 0 && GMcenter.getConfigInfo().getISSHIMING() == 0 && GMcenter.getConfigInfo().getISOPENSHIMING() > 1){
			isNeedShowOpenShiMing = true;
		}
		
		if(isNeedShowOpenShiMing){
			designHeight = 580;
		}else{
			designHeight = 580;
		}
		
		// currentWindowView must be set before showWindow, which reads it through createPopWindow.
		currentWindowView = initUI();
		showWindow();
	}

	private void showWindow() {
		// Nothing is shown for a finishing activity. Exceptions from building or showing are
		// swallowed, so a failure leaves no window and no error.
		if (!mActivity.isFinishing()) {
			TextView v = new TextView(mActivity);
			try {
				createPopWindow(v);
			} catch (Exception e) {
			}
		}
	}

	private void createPopWindow(TextView v) {
		// An existing window is reused with its old content, so callers that need new content must
		// null mPopupWindow first, as goToResetpassword does.
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(currentWindowView,
					(int) (designWidth * scale), (int) (designHeight * scale));
		}
		// Focusable lets the text fields take the keyboard. Outside touches do not dismiss the
		// window, and ADJUST_RESIZE resizes it when the keyboard opens.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setAnimationStyle(MResource.getIdByName(mActivity,"style", "game_sdk_MyAnim"));
		mPopupWindow.update();

		try {
			// Centered and moved up 32 raw pixels; this offset is not multiplied by scale.
			mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, -32);
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the prompt. With ISSHIMING 0 and ISOPENSHIMING above 1 it shows the real-name tip and
	 * button. Otherwise, with ISCHECK 0, it shows the bind-phone tip and button. Otherwise it
	 * shows only the title and the no-tips checkbox.
	 */
	@SuppressLint("NewApi")
	private View initUI() {
		RelativeLayout rLayout = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rLayout.setLayoutParams(rootParams);
		BasePopBackground bkg = new BasePopBackground(mActivity, scale, false, false,true,
				new PopWindowInterface() {

					@Override
					public void closewindow() {
						
						
						// Closing is refused only when ISOPENSHIMING is exactly 2 and ISSHIMING is
						// 0; the 4002 message only toasts, so the window stays. With ISOPENSHIMING
						// 3 the real-name content is shown but close still works.
						if(GMcenter.getConfigInfo().getISOPENSHIMING() == 2 && GMcenter.getConfigInfo().getISSHIMING() == 0){
							showToastTips(4002, "根据文化部规定,必须实名认证才能进入游戏,请先实名认证");
						}else{
							if(notips.isChecked()){
								// Stores "1" under key "notips" in the private preferences file of
								// the same name; commit writes synchronously before dismissing.
								SharedPreferences user = mActivity.getSharedPreferences("notips", Activity.MODE_PRIVATE);
								SharedPreferences.Editor editor = user.edit();
								editor.putString("notips", "1");
								editor.commit();
							}
							mPopupWindow.dismiss();
						}
						
						
						
						
					}

					@Override
					public void backbuttonclick() {
						mPopupWindow.dismiss();
						gMcenter.checkLogin();
					}

				});
		RelativeLayout.LayoutParams bParams = null;
		
		if(GMcenter.getConfigInfo().getISCHECK() == 0 && GMcenter.getConfigInfo().getISSHIMING() == 0 && GMcenter.getConfigInfo().getISOPENSHIMING() > 1){
			bParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					(int) (680 * scale));
		}else{
			bParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					(int) (680 * scale));
		}
		bkg.setLayoutParams(bParams);
		
		// bParams is the same object the view already holds, so setting the margin after
		// setLayoutParams still applies at layout.
		bParams.topMargin = (int) (48 * scale);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		LinearLayout mainTitle = new LinearLayout(mActivity);
		mainTitle.setLayoutParams(params);
		mainTitle.setOrientation(LinearLayout.HORIZONTAL);
		params.topMargin = (int) (20 * scale);
		mainTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		TextView title = new TextView(mActivity);
		title.setTextColor(Color.parseColor("#ffffff"));
		title.setText("安全提示");
		 title.getPaint().setFakeBoldText(true);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * scale);

		mainTitle.addView(title);
		
		ImageView fakeTitleLineView = new ImageView(mActivity);
		// A 1 px separator across the full 740 width, placed 82 px down under the title.
		RelativeLayout.LayoutParams bodyTitleLineparams = new RelativeLayout.LayoutParams(
				(int) (740 * scale), (int) (1 * scale));
		bodyTitleLineparams.topMargin = (int) (82 * scale);
		fakeTitleLineView.setLayoutParams(bodyTitleLineparams);
		fakeTitleLineView.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_title_line"));
		bkg.addView(fakeTitleLineView);
		
		RelativeLayout.LayoutParams mainBodyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		LinearLayout mainBody = new LinearLayout(mActivity);
		mainBody.setLayoutParams(mainBodyParams);
		mainBody.setOrientation(LinearLayout.VERTICAL);
		
		if(GMcenter.getConfigInfo().getISCHECK() == 0 && GMcenter.getConfigInfo().getISSHIMING() == 0 && GMcenter.getConfigInfo().getISOPENSHIMING() > 1){
			mainBodyParams.topMargin = (int) (144 * scale);
		}else{
			mainBodyParams.topMargin = (int) (144 * scale);
		}
		
		mainBody.setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		// Both tip views share these params, and at most one of them is added to mainBody.
		tipParams.topMargin = (int) (40 * scale);
		 tipParams.leftMargin = (int) (27 * scale);
		 tipParams.rightMargin = (int) (27 * scale);

		
		TextView bindPhoneTip = new TextView(mActivity);
		bindPhoneTip.setTextColor(Color.WHITE);
		bindPhoneTip.setText("您的账户安全等级低，为了避免游戏账户和装备被盗，建议\n您把游戏账户绑定您的手机号码！");
		bindPhoneTip.setLayoutParams(tipParams);
		bindPhoneTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
		bindPhoneTip.setLineSpacing(10, 1);
		
		
		TextView shimingTip = new TextView(mActivity);
		shimingTip.setTextColor(Color.WHITE);
		shimingTip.setText("根据文化部的规定，用户必须进行实名认证，方可充值以及保存游戏进度");
		shimingTip.setLayoutParams(tipParams);
		shimingTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
		shimingTip.setLineSpacing(10, 1);
		
		if(GMcenter.getConfigInfo().getISSHIMING() == 0 && GMcenter.getConfigInfo().getISOPENSHIMING() > 1){
			mainBody.addView(shimingTip);
		}else{
			if(GMcenter.getConfigInfo().getISCHECK() == 0){
				mainBody.addView(bindPhoneTip);
			}
		}

		LinearLayout.LayoutParams notipsParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		notipsParams.topMargin = (int) (46 * scale);

		LinearLayout notipsLayoutTemp = new LinearLayout(mActivity);
		notipsLayoutTemp.setLayoutParams(notipsParams);
		notipsLayoutTemp.setOrientation(LinearLayout.HORIZONTAL);
		notipsLayoutTemp.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout.LayoutParams notipschecked = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		notipschecked.leftMargin = (int) (40 * scale);
		notips.setLayoutParams(notipschecked);
		notips.setPadding(0, 0, 0, 0);
		notips.setGravity(Gravity.CENTER_VERTICAL);
		// The empty button drawable hides the stock box, so the background alone shows the state.
		// CheckBox toggles before onClick runs, so isChecked here is already the new state.
		notips.setButtonDrawable(new BitmapDrawable());
		notips.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_unpaychecked"));
		notips.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (notips.isChecked()) {
					notips.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_paychecked"));
				} else {
					notips.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_unpaychecked"));
				}
			}
		});
		notipsLayoutTemp.addView(notips);

		TextView notipsText = new TextView(mActivity);
		LinearLayout.LayoutParams notipsTextParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		notipsTextParams.leftMargin = (int) (18 * scale);
		notipsText.setLayoutParams(notipsTextParams);
		notipsText.setText("不再提醒");
		notipsText.setGravity(Gravity.CENTER_VERTICAL);
		notipsText.setSingleLine(true);
		notipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
		notipsText.setTextColor(ColorUtil.buildWhite());
		notipsText.setGravity(Gravity.LEFT);
		notipsLayoutTemp.addView(notipsText);

		mainBody.addView(notipsLayoutTemp);

		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
				(int) (680 * scale), (int) (78 * scale));
		btnParams.topMargin = (int) (60 * scale);

		Button bindPhoneButton = new Button(mActivity);
		bindPhoneButton.setLayoutParams(btnParams);
		bindPhoneButton.setPadding(0, 0, 0, 0);
		bindPhoneButton.setGravity(Gravity.CENTER);
		bindPhoneButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * scale);
		bindPhoneButton.setBackground(ShapeUtil.buildShapeSolid(ColorUtil.buildYellow(), 8));
		bindPhoneButton.setTextColor(Color.WHITE);
		bindPhoneButton.getPaint().setFakeBoldText(true);
		bindPhoneButton.setText("去绑定密保手机");
		bindPhoneButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				
				// A result of 1 marks the phone as bound in the config. The prompt stays open
				// while real-name verification is still required; otherwise it closes. Logout or
				// dismissal of the settings window also closes this prompt.
				new AccountSecutitySettingPopWindow(mActivity, new OnAccountManagerListener(){

					
					@Override
					public void OnSettingComplete(int result) {
						if(result == 1){
							GMcenter.getConfigInfo().setISCHECK(1);
						}
						
						// 仍需实名认证时保持提示窗口
						if(GMcenter.getConfigInfo().getISOPENSHIMING() > 1 && GMcenter.getConfigInfo().getISSHIMING() == 0){
							
						}else{
							mPopupWindow.dismiss();
						}
					}

					@Override
					public void OnLogout() {
						mPopupWindow.dismiss();
					}
				}, new OnDismissListener() {
					
					@Override
					public void onDismiss() {
						mPopupWindow.dismiss();
					}
				});
				
			}
		});
		
		LinearLayout.LayoutParams btnParams2 = new LinearLayout.LayoutParams(
				(int) (680 * scale), (int) (78 * scale));
		btnParams2.topMargin = (int) (60 * scale);

		Button openshiming = new Button(mActivity);
		openshiming.setLayoutParams(btnParams2);
		openshiming.setPadding(0, 0, 0, 0);
		openshiming.setGravity(Gravity.CENTER);
		openshiming.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * scale);
		openshiming.setBackground(ShapeUtil.buildShapeSolid(ColorUtil.buildYellow(), 8));
		openshiming.setTextColor(Color.WHITE);
		openshiming.getPaint().setFakeBoldText(true);
		openshiming.setText("实名认证");
		openshiming.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A result of 1 marks real-name as done, but the prompt closes only if ISCHECK is
				// not 0; with ISCHECK 0 it stays open showing the same content, because the view
				// is not rebuilt. Any other result closes it.
				new ShiMingPopWindow(mActivity, new OnAccountManagerListener(){

					
					@Override
					public void OnSettingComplete(int result) {
					    if(result == 1){
					    	GMcenter.getConfigInfo().setISSHIMING(1);
					    	if(GMcenter.getConfigInfo().getISCHECK() != 0){
								mPopupWindow.dismiss();
								return;
							}
					    }else{
					    	mPopupWindow.dismiss();
						}
					}

					@Override
					public void OnLogout() {
						
						mPopupWindow.dismiss();
						
						
						
					}
				});
			}
		});
		
		
		
		

		// Uses the same conditions as the tip choice above, so the button matches the tip shown.
		if(GMcenter.getConfigInfo().getISSHIMING() == 0 && GMcenter.getConfigInfo().getISOPENSHIMING() > 1){
			mainBody.addView(openshiming);
		}else{
			if(GMcenter.getConfigInfo().getISCHECK() == 0){
				mainBody.addView(bindPhoneButton);
			}
		}

		bkg.addView(mainTitle);
		bkg.addView(mainBody);

		// The background sits inside a MATCH_PARENT RelativeLayout that becomes the window
		// content.
		rLayout.addView(bkg);
		return rLayout;
	}

	
	
	
	/**
	 * The ticks label buttonReGetCheckCode in whole seconds through integer division, for example
	 * 59400 ms shows "59秒". The button cannot be clicked until onFinish.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Once the countdown ends, the button is clickable again and shows a new label instead
			// of the seconds.
			buttonReGetCheckCode.setText("重新验证");
			buttonReGetCheckCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
		
			buttonReGetCheckCode.setClickable(false);
			buttonReGetCheckCode.setText(millisUntilFinished / 1000 + "秒");
		}

	}

	/**
	 * Dispatches on request id: 10 is the code send, 11 the reset and 12 the account find. Each
	 * case clears its in-flight flag first. A reply is decoded with Utils.jsonDecoder, and "code"
	 * equal to 1 means success. A null or empty body clears the flag and shows nothing.
	 */
	@Override
	public void onSuccess(int what, Object object) {
		switch (what) {
		case 10:
			verifyCodeGet = false;
			// 发送成功
			if (object != null && object.toString().length() > 0) {
				try {
					String dec = Utils.jsonDecoder(object.toString());
					if (dec != null) {
						JSONObject json = new JSONObject(dec);
						if (json.getInt("code") == 1) {
							showToastTips(2001, "验证码已发送到" + editSecurityInfo.getText().toString());
						} else {
							// Resetting oldTime after a failed send lets the user ask again
							// without waiting 60 seconds.
							oldTime = -1;
							showToastTips(2002, "验证码发送失败");
						}
					} else {
						oldTime = -1;
						showToastTips(2002, "验证码发送失败");
					}
				} catch (Exception e) {
					// A parse error also resets the cooldown, but no toast is shown.
					oldTime = -1;
					e.printStackTrace();
				}
			}
			break;
			
		case 11:
			pwdRest = false;
			// 发送成功
			if (object != null && object.toString().length() > 0) {
				try {
					String dec = Utils.jsonDecoder(object.toString());
					// If decoding returns null for ids 11 and 12, nothing is shown.
					if (dec != null) {
						JSONObject json = new JSONObject(dec);
						if (json.getInt("code") == 1) {
							showToastTips(3001, "密码已重置");
						} else {
							showToastTips(3002, "密码重置失败");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 12:

			accountFind = false;

			// 发送成功
			if (object != null && object.toString().length() > 0) {
				try {
					String dec = Utils.jsonDecoder(object.toString());
					if (dec != null) {
						JSONObject json = new JSONObject(dec);
						if (json.getInt("code") == 1) {
							showToastTips(4001, "用户名已发送到您的" + edittextFindAccount.getText().toString().trim());
						} else {
							showToastTips(4002, "找回账号失败");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	/**
	 * Only the in-flight flag is cleared; oldTime is left as set, so after an error the 60-second
	 * wait still applies to the next code request.
	 */
	@Override
	public void onError(int what, int code) {
		switch (what) {
		case 10 :
			verifyCodeGet = false;
			break;
			
		case 11 :
			pwdRest = false;
			break;
		case 12:
			accountFind = false;
			break;
		}
	}
}
