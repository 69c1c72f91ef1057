/*
 * Shows a centered popup where the logged-in user binds a security phone number by requesting an
 * SMS code and then submitting the code with the number. The constructor prepares the field views
 * and country lists, then showWindow builds the view tree through initUI and shows it, but only
 * for an Activity that is not finishing. The get-code button leads through getVerifyCode to
 * requestGetVerifyCode (request 10), and the confirm button leads to toCheckVerifyCode (request
 * 7). Server replies arrive in onSuccess or onError, which clear the in-flight flags and post
 * results to mHandler, while handler drives the one-second countdown on the get-code button. A
 * bind reply with code 1 reports OnSettingComplete(1) and dismisses the popup.
 */
package com.galdarel.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarel.sdk.center.GMcenter;
import com.galdarel.sdk.center.MResource;
import com.galdarel.sdk.data.ConfigInfo;
import com.galdarel.sdk.listener.OnAccountManagerListener;
import com.galdarel.sdk.listener.PopWindowInterface;
import com.galdarel.sdk.util.ApiAsyncTask;
import com.galdarel.sdk.util.ColorUtil;
import com.galdarel.sdk.util.MarketAPI;
import com.galdarel.sdk.util.ProgressDialogUtil;
import com.galdarel.sdk.util.ScreenInfo;
import com.galdarel.sdk.util.ShapeUtil;
import com.galdarel.sdk.util.ToastUtil;
import com.galdarel.sdk.util.ToolsUtil;
import com.galdarel.sdk.util.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Receives MarketAPI callbacks through ApiRequestListener, where onSuccess and onError tell the
 * two requests apart by requestCode: 10 for the SMS code and 7 for the bind.
 */
public class AccountSecutitySettingPopWindow implements ApiAsyncTask.ApiRequestListener{
	private PopupWindow mPopupWindow;
	/**
	 * Multiplier from ScreenInfo applied to every design-pixel size, so with scale 1.5 a 30-unit
	 * text size becomes 45 px.
	 */
	private float scale;
	private Context mContext;
	private GMcenter gMcenter;
	private TextView currentuser;
	private EditText etPhone;
	private EditText edittextCheckCode;
	private Button buttonGetCheckCode;
	private Button buttonOk;
	private PopupWindow.OnDismissListener onDismissListener;
	/**
	 * True while an SMS-code request is in flight; set in requestGetVerifyCode and cleared by
	 * either callback for request 10, so repeat taps send nothing meanwhile.
	 */
	private boolean checkCode;
	/**
	 * True while a bind request is in flight; set in toCheckVerifyCode and cleared by either
	 * callback for request 7.
	 */
	private boolean bindAccount;
    private LinearLayout linearCountryList;
    /**
     * Read by index together with countryCodes, so both lists must keep the same order and length.
     */
    private ArrayList<String> countrys;
    private ArrayList<String> countryCodes;
    private ListView listCountrys;
    private EditText editcountry;
    /**
     * Its trimmed text is sent as the country code with both server requests; within this class
     * only dropdownCountrySelected sets it.
     */
    private EditText countryCode;
    private RelativeLayout.LayoutParams linearCountryListParams;
    /**
     * Epoch seconds of the last accepted code request, or -1 when the next request may go out at
     * once; reset on any phone edit, on a parse failure and on reply code -1.
     */
    private long oldTime = -1;
	/**
	 * Seconds left on the get-code button during a countdown.
	 */
	private int currentSecond;
	private OnAccountManagerListener mOnAccountManagerListener;
	/**
	 * Popup size in design pixels, scaled at creation; with scale 1.5 the popup is 1110 by 795 px.
	 */
	private int designWidth=740;
	private int designHeight=530;

	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String msgString = (String) msg.obj;
			switch (msg.what) {
				case 3001:
					ToastUtil.showShortToast(mContext, msgString);
					break;
				case 2001:
					ToastUtil.showShortToast(mContext, msgString);
					// Sent only after a bind reply with code 1; the dismiss also fires the dismiss
					// listener set in createPopWindow.
					mOnAccountManagerListener.OnSettingComplete(1);
					mPopupWindow.dismiss();
					break;
				case 2002:
				case 2003:
					ToastUtil.showShortToast(mContext, msgString);
					break;
				case 2018:
					// The message object must be a decimal index into countrys and countryCodes.
					dropdownCountrySelected(msg.obj.toString());
					break;
			}
		}
	};
	/**
	 * Only message 0 is handled; each one is a one-second countdown tick that countDown starts.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Countdown starts at 60, so ticks 1 through 59 bring it down to 1 and the 60th
				// tick calls resetVerifyCode, re-enabling the button after about 60 seconds.
				if (currentSecond > 1) {
					currentSecond--;
					buttonGetCheckCode.setText("重新发送(" + currentSecond + ")");
					// Each tick schedules the next one, and the chain ends only when
					// resetVerifyCode removes the pending message.
					handler.sendEmptyMessageDelayed(0, 1000);
				} else {
					resetVerifyCode();
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The popup is shown at once. The field views are created first because initUI places them
	 * into the layout and later methods read their text.
	 */
	public AccountSecutitySettingPopWindow(final Context mContext, OnAccountManagerListener mOnAccountManagerListener, PopupWindow.OnDismissListener onDismissListener) {
		this.mContext=mContext;
		gMcenter=GMcenter.getInstance(mContext);
		this.onDismissListener=onDismissListener;
		this.mOnAccountManagerListener=mOnAccountManagerListener;
		scale= ScreenInfo.getInstance().getScale(mContext);
        currentuser=new TextView(mContext);
        etPhone=new EditText(mContext);
        edittextCheckCode=new EditText(mContext);
        buttonOk=new Button(mContext);
        // The username is read once here and is not refreshed while the popup is open.
        currentuser.setText(gMcenter.getUsername());
        editcountry=new EditText(mContext);
        countryCode=new EditText(mContext);
        countrys = new ArrayList<String>();
        countryCodes = new ArrayList<String>();
        listCountrys=new ListView(mContext);
        linearCountryList= new LinearLayout(mContext);
        // Replaces the empty lists created above. countrys and countryCodes must stay
        // index-aligned, because dropdownCountrySelected reads the same position from both.
        countrys= ConfigInfo.getCountrys();
        countryCodes = ConfigInfo.getCountryCodes();
        // Runs after the lists are replaced, so the adapter gets ConfigInfo's list; a null or
        // empty list leaves listCountrys without an adapter.
        loadData();
		showWindow();
	}

	/**
	 * The what value picks the branch in mHandler: 3001, 2002 and 2003 only show a toast, while
	 * 2001 also completes and closes.
	 */
	protected void showToastTips(int what,String msg){
		Message msgMessage=mHandler.obtainMessage();
		msgMessage.what=what;
		msgMessage.obj=msg;
		mHandler.sendMessage(msgMessage);
	}

	private void showWindow() {
		// For any other Context nothing is shown and mPopupWindow stays null.
		if (mContext instanceof Activity) {
			Activity mActivity = (Activity) mContext;
			if (mActivity.isFinishing()) {
				return;
			}
			// A fresh TextView serves only as the parent argument for showAtLocation;
			// Gravity.CENTER with zero offsets centers the popup.
			createPopWindow(new TextView(mContext));
		}
	}

	private void createPopWindow(TextView textView) {
		// The content view and size are built only on the first call; later calls reuse the same
		// window.
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(initUI(),
					(int) (scale * designWidth),(int)(scale * designHeight));
		}
		// Focusable lets the EditTexts take keyboard input, touches outside do not close it, and
		// the window resizes for the soft keyboard.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.update();
		// Every dismissal, whether from close, back or a successful bind, is forwarded to the
		// caller's listener.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				onDismissListener.onDismiss();
			}
		});
		mPopupWindow.showAtLocation(textView, Gravity.CENTER, 0, 0);
	}

	private View initUI() {
        // Close reports OnSettingComplete(2) after dismissing, whereas back dismisses without
        // reporting any result.
        BasePopBackground popBackground=new BasePopBackground(mContext, this.scale, true, true, false, new PopWindowInterface() {
            @Override
            public void closewindow() {
                mPopupWindow.dismiss();
                mOnAccountManagerListener.OnSettingComplete(2);
            }

            @Override
            public void backbuttonclick() {
                mPopupWindow.dismiss();
            }
        });
        RelativeLayout.LayoutParams backGroundParams= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(580*scale));
        popBackground.setLayoutParams(backGroundParams);
        RelativeLayout.LayoutParams Title= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout linearTitle=new LinearLayout(mContext);
        linearTitle.setLayoutParams(Title);
        linearTitle.setOrientation(LinearLayout.HORIZONTAL);
        Title.topMargin=(int)(20*scale);
        linearTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView textView=new TextView(mContext);
        textView.setTextColor(Color.WHITE);
        textView.setText("设置密保手机");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,32*scale);
        linearTitle.addView(textView);
        ImageView titleline=new ImageView(mContext);
        // A one-design-pixel divider across the full design width, placed under the title at 82
        // scaled pixels.
        RelativeLayout.LayoutParams line= new RelativeLayout.LayoutParams((int)(740*scale), (int)(1*scale));
        line.topMargin=(int)(82*scale);
        titleline.setLayoutParams(line);
        titleline.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_title_line"));
        popBackground.addView(titleline);
        RelativeLayout main=new RelativeLayout(mContext);
        main.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams mainContent = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout contentLinear=new LinearLayout(mContext);
        contentLinear.setLayoutParams(mainContent);
        contentLinear.setOrientation(LinearLayout.VERTICAL);
        // The content column starts 130 scaled pixels from the top, below the title divider.
        mainContent.topMargin=(int)(130*scale);
		contentLinear.setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout accountRow = new LinearLayout(mContext);
		LinearLayout.LayoutParams accountRowParams = new LinearLayout.LayoutParams((int)(680 * scale), LinearLayout.LayoutParams.WRAP_CONTENT);
		accountRow.setLayoutParams(accountRowParams);
		accountRow.setOrientation(LinearLayout.HORIZONTAL);
		accountRow.setGravity(Gravity.CENTER_VERTICAL);
		TextView account = new TextView(mContext);
		account.setTextColor(ColorUtil.buildGrey());
		account.setText("账号:");
		account.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
		currentuser.setPadding((int) (20 * scale),0,0,0);
		currentuser.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
		currentuser.setTextColor(ColorUtil.buildBlue());
		accountRow.addView(account);
		accountRow.addView(currentuser);
		contentLinear.addView(accountRow);
        // The clear button starts hidden (see generateButton) and is shown by the phone field's
        // watcher whenever text exists.
        final Button ibtClearPhoneNumber= generateButton(generateParam(30,30), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etPhone.setText("");
            }
        });
        LinearLayout.LayoutParams phoneRowParams=new LinearLayout.LayoutParams((int)(448 * scale), (int)(72 * scale));
        LinearLayout.LayoutParams etPhoneParams = new LinearLayout.LayoutParams( (int)(448 * scale), (int)(72 * scale));
        LinearLayout phoneRow= new LinearLayout(mContext);
        phoneRow.setGravity(Gravity.CENTER_VERTICAL);
        phoneRow.setLayoutParams(phoneRowParams);
        etPhone.setHint("手机号");
		etPhone.setLayoutParams(etPhoneParams);
		etPhone.setSingleLine(true);
		etPhone.setGravity(Gravity.CENTER_VERTICAL);
		etPhone.setPadding((int)(8 * scale),0,0,0);
		etPhone.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
		etPhone.setTextColor(mContext.getResources().getColor(MResource.getIdByName(mContext, "color", "game_sdk_black")));
		etPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Digits only, at most 11 characters.
		etPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		etPhone.setBackground(null);
		etPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Any edit lifts the 60-second check in getVerifyCode for a new number, but a
				// running countdown still keeps the button disabled.
				oldTime=-1;
				if (editable.length()>0){
					ibtClearPhoneNumber.setVisibility(View.VISIBLE);
				}else {
					ibtClearPhoneNumber.setVisibility(View.GONE);
				}
			}
		});
		LinearLayout.LayoutParams params_phone=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params_phone.leftMargin=(int)(8*scale);
		ImageView ivPhoneNumber=new ImageView(mContext);
		ivPhoneNumber.setImageResource(MResource.getIdByName(mContext, "drawable", "game_sdk_phone"));
		ivPhoneNumber.setLayoutParams(params_phone);
		phoneRow.addView(ivPhoneNumber);
		phoneRow.addView(etPhone);
		phoneRow.addView(ibtClearPhoneNumber);
		LinearLayout.LayoutParams codeRowParams = new LinearLayout.LayoutParams((int)(680 * scale),
				(int)(72 * scale));
		LinearLayout codeRow= new LinearLayout(mContext);
		codeRow.setLayoutParams(codeRowParams);
		codeRow.setOrientation(LinearLayout.HORIZONTAL);
		codeRow.setPadding(0,0,0,0);
		codeRow.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params_code =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(72 * scale));
		// With weight 1 the code field takes the row width left after the icon and the get-code
		// button.
		params_code.weight=1;
		edittextCheckCode.setHint("短信验证码");
		edittextCheckCode.setLayoutParams(params_code);
		edittextCheckCode.setSingleLine(true);
		edittextCheckCode.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Digits only, at most 6 characters.
		edittextCheckCode.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(6)});
		edittextCheckCode.setGravity(Gravity.CENTER_VERTICAL);
		edittextCheckCode.setPadding((int)(8 * scale),0,0,0);
		edittextCheckCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
		edittextCheckCode.setTextColor(mContext.getResources().getColor(MResource.getIdByName(mContext, "color", "game_sdk_black")));
		edittextCheckCode.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_inputbox"));
		LinearLayout.LayoutParams params_message=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params_message.leftMargin=(int)(8*scale);
		ImageView ivMessage=new ImageView(mContext);
		ivMessage.setImageResource(MResource.getIdByName(mContext, "drawable", "game_sdk_message"));
		ivMessage.setLayoutParams(params_message);
		codeRow.addView(ivMessage);
		codeRow.addView(edittextCheckCode);
		LinearLayout.LayoutParams wrapcontent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		wrapcontent.topMargin = (int)(44 * scale);
		 LinearLayout linearBox =new LinearLayout(mContext);
		 linearBox.setLayoutParams(wrapcontent);
		 linearBox.setOrientation(LinearLayout.VERTICAL);
		 // A white rounded box that groups the phone row, a divider line and the code row.
		 linearBox.setBackground(ShapeUtil.buildShapeSolid(Color.parseColor("#ffffff"),8));
		 linearBox.addView(phoneRow);
		 linearBox.addView(ShapeUtil.buildLineView(mContext));
		 linearBox.addView(codeRow);
		 contentLinear.addView(linearBox);
		LinearLayout.LayoutParams getCodeParams=new LinearLayout.LayoutParams((int)(155 * scale), (int)(49 * scale));
		getCodeParams.rightMargin = (int)(20 * scale);
		buttonGetCheckCode=new Button(mContext);
		buttonGetCheckCode.setLayoutParams(getCodeParams);
		buttonGetCheckCode.setText("获取验证码");
        buttonGetCheckCode.setTextColor(ColorUtil.buildBlue());
        buttonGetCheckCode.setPadding(0,0,0,0);
        buttonGetCheckCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)26*scale);
		buttonGetCheckCode.setBackground(ShapeUtil.buildShape(2,ColorUtil.buildBlue(), ColorUtil.buildWhite(),6));
		buttonGetCheckCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getVerifyCode();
			}
		});
		// Added after the code field, so the button sits at the right end of the code row.
		codeRow.addView(buttonGetCheckCode);
		LinearLayout.LayoutParams params_ok =new LinearLayout.LayoutParams((int)(680 * scale), (int)(78 * scale));
		params_ok.topMargin=(int)(44*scale);
		buttonOk.setLayoutParams(params_ok);
		buttonOk.setGravity(Gravity.CENTER);
		buttonOk.setPadding(0,0,0,0);
		buttonOk.setTextSize( TypedValue.COMPLEX_UNIT_PX,32 * scale);
		buttonOk.setTextColor(Color.WHITE);
		buttonOk.setText("确认");
		buttonOk.setBackground(ShapeUtil.buildShapeSolid(ColorUtil.buildYellow(),8));
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toCheckVerifyCode();
			}
		});
		contentLinear.addView(buttonOk);
		popBackground.addView(linearTitle);
		popBackground.addView(contentLinear);
		main.addView(popBackground);
		return main;
	}

	private void toCheckVerifyCode() {
		// The code is checked before the phone, so if both are empty only the code toast appears;
		// the phone is checked only for being non-empty, not for format.
		if(TextUtils.isEmpty(edittextCheckCode.getText().toString().trim())) {
			ToastUtil.showShortToast(mContext, "验证码不能为空");
		} else if(etPhone.getText().length()<=0){
			ToastUtil.showShortToast(mContext, "邮箱或手机号不能为空");
		}else{
			// A second tap while a bind is pending does nothing and shows no message.
			if(!bindAccount) {
				MarketAPI.accountBind(mContext, this,gMcenter,edittextCheckCode.getText().toString().trim(),etPhone.getText().toString().trim(),countryCode.getText().toString().trim());
				bindAccount=true;
			}
		}
	}

	private void getVerifyCode() {
		if(!ToolsUtil.checkPhoneAndEmail(etPhone.getText().toString().trim())) {
			ToastUtil.showShortToast(mContext, "手机有误");
		} else {
			// Times are in whole seconds. For example, a first tap at 1000 sends; a tap at 1030
			// gives 30 < 60 and shows a toast; a tap at 1065 sends and stores 1065.
			long nowTime=System.currentTimeMillis()/1000;
			if(oldTime==-1){
				oldTime=nowTime;
				requestGetVerifyCode();
			}else{
				long time = System.currentTimeMillis()/1000-oldTime;
				if(time<60){
					ToastUtil.showShortToast(mContext, "请在"+60+"秒后重新发送");
				}else{
					oldTime=nowTime;
					requestGetVerifyCode();
				}
			}
		}
	}

	/**
	 * 重新获取验证码倒计时
	 */
	private void countDown() {
		// The button is disabled and greyed before the first tick, which comes one second later.
		currentSecond = 60;
		buttonGetCheckCode.setEnabled(false);
		buttonGetCheckCode.setText("重新发送("+currentSecond+")");
		buttonGetCheckCode.setTextColor(ColorUtil.buildGrey());
		buttonGetCheckCode.setBackground(ShapeUtil.buildShape(2, ColorUtil.buildGrey(), ColorUtil.buildWhite(), 6));
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * 取消验证码倒计时状态
	 */
	private void resetVerifyCode() {
		// Removing the pending tick ends the self-rescheduling chain in handler.
		if(handler.hasMessages(0)) {
			handler.removeMessages(0);
		}
		buttonGetCheckCode.setEnabled(true);
		buttonGetCheckCode.setText("获取验证码");
		buttonGetCheckCode.setTextColor(ColorUtil.buildBlue());
		buttonGetCheckCode.setBackground(ShapeUtil.buildShape(2, ColorUtil.buildBlue(), ColorUtil.buildWhite(), 6));
	}

	/**
	 * The countdown starts before the server answers. checkCode blocks duplicates until it is
	 * cleared by onSuccess or onError for request 10.
	 */
	private void requestGetVerifyCode() {
		// The countdown starts before the request is sent, and the flag is set after the call
		// returns.
		if(!checkCode) {
			countDown();
			// The payload from Utils.getCheckCodeJsonInfo carries the phone text, the session id,
			// the literal "2" and the country code; Utils.toEncode transforms it and the result is
			// URL-encoded as UTF-8 is not specified, using the platform default.
			MarketAPI.verifyCodeGet2(mContext, this, URLEncoder.encode(Utils.toEncode(Utils.getCheckCodeJsonInfo("checkcode", mContext, etPhone.getText().toString(), gMcenter.getSid(), "2", countryCode.getText().toString()))));
			checkCode=true;
		}
	}

	/**
	 * The button starts GONE; callers make it visible as needed, as the phone watcher does.
	 */
	public Button generateButton(LinearLayout.LayoutParams params,View.OnClickListener listener){
		Button ibtClearPhoneNumber=new Button(mContext);
		ibtClearPhoneNumber.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_clear"));
		ibtClearPhoneNumber.setLayoutParams(params);
		ibtClearPhoneNumber.setVisibility(View.GONE);
		ibtClearPhoneNumber.setOnClickListener(listener);
		return ibtClearPhoneNumber;
	}

	/**
	 * Width and height are scaled, but the 10-pixel side margins are raw pixels that do not change
	 * with scale.
	 */
	public LinearLayout.LayoutParams generateParam(int width,int height){
		LinearLayout.LayoutParams params= new LinearLayout.LayoutParams( (int)(width*scale), (int)(height*scale));
		params.bottomMargin = 0;
		params.topMargin = 0;
		params.rightMargin = 10;
		params.leftMargin = 10;
		params.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
		return params;
	}

	@Override
	public void onSuccess(int requestCode, Object info) {
		switch (requestCode){
			case 7:
				// Cleared first, so another bind can be submitted whatever this reply holds.
				bindAccount=false;
				ProgressDialogUtil.stopLoad();
				if (info!= null&&info.toString().length()>0) {
					try{
						String json= Utils.jsonDecoder(info.toString());
						if (json!=null){
							// getInt throws if "code" is missing or not numeric, and that falls
							// into the catch below as a bind failure.
							int code=new JSONObject(json).getInt("code");
							if (code==1){
								showToastTips(2001,"成功绑定"+etPhone.getText().toString().trim());
								// On success the shared config records ISCHECK as 1 before the
								// popup closes through message 2001.
								GMcenter.getConfigInfo().setISCHECK(1);
							}else if(code==-2){
								showToastTips(3001,"该手机号码已经绑定其他账号");
								// Reply -2 cancels the countdown, so the user can enter another
								// number and request a code at once.
								resetVerifyCode();
							}else{
								showToastTips(3001,"绑定失败");
							}
						}
					}catch (Exception e){
						// A parse failure also clears the 60-second throttle.
						oldTime=-1;
						e.printStackTrace();
						showToastTips(3001,"绑定失败");
					}
				} else {
					showToastTips(3001,"绑定失败");
				}
				break;
			case 10:
				// Cleared first, so a new code request is possible once the countdown allows it.
				checkCode=false;
				ProgressDialogUtil.stopLoad();
				if (info!= null&&info.toString().length()>0) {
					try{
						String json= Utils.jsonDecoder(info.toString());
						if (json!=null){
							int code=new JSONObject(json).getInt("code");
							if (code==1){
								// On success the countdown keeps running until it expires.
								showToastTips(2002,"验证码已发送到"+etPhone.getText().toString());
							}else if(code==-1){
								// Reply -1 clears both the throttle and the countdown, so another
								// number can be tried immediately.
								oldTime=-1;
								showToastTips(3001,"该手机号码已经绑定其他账号");
								resetVerifyCode();
							}else {
								showToastTips(2003,"验证码发送失败");
							}
						}else{
							showToastTips(2003,"验证码发送失败");
						}
					}catch (Exception e){
						oldTime=-1;
						e.printStackTrace();
						showToastTips(2003,"验证码发送失败");
					}
				} else {
					showToastTips(2003,"验证码发送失败");
				}
				break;
		}
	}

	@Override
	public void onError(int requestCode, int errorCode) {
		// errorCode is not used; each request gets the same failure toast as an unreadable success
		// reply.
		switch (requestCode){
			case 10:
				checkCode=false;
				ProgressDialogUtil.stopLoad();
				showToastTips(2003,"验证码发送失败");
				break;
			case 7:
				bindAccount=false;
				ProgressDialogUtil.stopLoad();
				showToastTips(3001,"绑定失败");
				break;
		}
	}

	/**
	 * Moves the list to editcountry's window coordinates, with the top at the field's bottom edge
	 * less 8 scaled pixels, then shows it.
	 */
	private void showCountryList() {
		int[] coord = new int[2];
        editcountry.getLocationInWindow(coord);
		coord[1]=coord[1]+editcountry.getHeight()- (int)(8*scale);
		linearCountryListParams.leftMargin=coord[0];
        linearCountryListParams.topMargin=coord[1];
        linearCountryList.setVisibility(View.VISIBLE);
	}

	private void hideCountryList() {
		if (linearCountryList.getVisibility()== View.VISIBLE){
            linearCountryList.setVisibility(View.GONE);
		}
	}

	private void dropdownCountrySelected(String position) {
		// Integer.parseInt throws on a non-numeric string, and get throws for an index outside
		// either list.
		editcountry.setText(countrys.get(Integer.parseInt(position)));
		countryCode.setText(countryCodes.get(Integer.parseInt(position)));
        hideCountryList();
	}

	private void loadData() {
        // With scale 1.5 the row text size passed to the adapter is 54.
        if (countrys!=null&&countrys.size()>0){
            listCountrys.setAdapter(new CountryListArrayAdapter(mContext,36*scale,countrys));
		}
    }

}
