/*
 * Shows a centered, scaled popup where the player enters a real name and an ID card number and
 * submits them for real-name verification. The constructor creates the input widgets and shows the
 * window at once. initUI builds the view tree, and the submit button passes the trimmed inputs to
 * bindshiming. bindshiming checks them locally and sends one request through MarketAPI, with this
 * object as the listener. onSuccess and onError clear the in-flight flag, stop the loading dialog
 * and turn the response into a message for mHandler, which shows a toast and, on success,
 * dismisses the window and reports 1 to the account listener.
 */
package com.galdarel.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证弹窗
 */
@SuppressLint("HandlerLeak")
public class ShiMingPopWindow implements ApiAsyncTask.ApiRequestListener {

	private Activity mActivity;
	private PopupWindow mPopupWindow;
	private GMcenter gMcenter;
	/**
	 * Screen multiplier from ScreenInfo; every pixel size below is a design value times this
	 * factor.
	 */
	private float scale;
	/**
	 * Design size of the window in unscaled units; with scale 1.5 the window is 1110 by 795
	 * pixels.
	 */
	private int designWidth = 740;
	private int designHeight = 530;

	/**
	 * Receives OnSettingComplete(1) after a successful verification and OnSettingComplete(2) when
	 * the user closes the window without verifying.
	 */
	private OnAccountManagerListener accountListener;

	private final static int BIND_SUCCESS = 200;
	private static final int BIND_ERROR = 0;
	private static final int REGISTER_EXISTED = 400;
	private ConfigInfo configInfo;
	private EditText editPwdRepeat;
	private EditText editname;
	private EditText editsfz;
	private Button btnSubmit;
	/**
	 * True while a verification request is outstanding. bindshiming sets it, and onSuccess or
	 * onError clear it for action 33, so repeated taps send only one request.
	 */
	private boolean isRequest;

	/**
	 * Turns result codes into UI actions. The no-argument Handler binds to the looper of the
	 * thread that constructs this object, so toasts and dismiss run there even when network
	 * callbacks arrive on another thread. The raw what values 4, 5 and 6 are shared with
	 * getResultCode and the close callbacks.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success is the only case that closes the window and notifies the listener.
			case BIND_SUCCESS:
				ToastUtil.showShortToast(mActivity, "实名认证成功");
				mPopupWindow.dismiss();
				accountListener.OnSettingComplete(1);
				break;
			case BIND_ERROR:
				ToastUtil.showShortToast(mActivity, "真实姓名或身份证号有误");
				break;
			case 4:
				ToastUtil.showShortToast(mActivity, "请填写正确的真实姓名");
				break;
			case 5:
				ToastUtil.showShortToast(mActivity, "请填写正确的身份证号");
				break;
			// Sent when a close or back action is refused because verification is mandatory.
			case 6:
				ToastUtil.showShortToast(mActivity, "根据文化部规定,必须实名认证才能进入游戏,请先实名认证");
				break;
			}
		}
	};

	public ShiMingPopWindow(Activity mActivity,
			OnAccountManagerListener listener) {
		this.mActivity = mActivity;
		gMcenter = GMcenter.getInstance(mActivity);
		accountListener = listener;
		scale = ScreenInfo.getInstance().getScale(mActivity);
		// The widgets are created before showWindow because initUI configures them and the click
		// handler later reads their text.
		editname = new EditText(mActivity);
		editsfz = new EditText(mActivity);
		btnSubmit = new Button(mActivity);
		showWindow();
	}

	private void showWindow() {
		// instanceof is false for null, so this returns when no activity was passed; the finishing
		// check keeps the window from showing over an activity that is going away.
		if (mActivity instanceof Activity == false) {
			return;
		}
		if (mActivity.isFinishing()) {
			return;
		}
		createPopWindow(new TextView(mActivity));
	}

	private void createPopWindow(TextView tvView) {
		// The window and its view tree are built only once; later calls reuse them and just
		// reapply the settings and show again.
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(initUI(), (int) (designWidth * scale), (int) (designHeight * scale));
		}
		// Focusable so the EditTexts can take the keyboard; outside touches do not dismiss, and
		// ADJUST_RESIZE shrinks the window when the keyboard appears.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setAnimationStyle(MResource.getIdByName(mActivity, "style", "game_sdk_MyAnim"));
		mPopupWindow.update();
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {}
		});
		// Centered on screen with zero offset; tvView only supplies the view argument the call
		// needs.
		mPopupWindow.showAtLocation(tvView, Gravity.CENTER, 0, 0);
	}

	private View initUI() {
		// Both close paths check ISOPENSHIMING. With value 2 they only post message 6 and leave
		// the window open. Otherwise closewindow dismisses and reports 2, while backbuttonclick
		// dismisses without calling the listener.
		BasePopBackground rootview = new BasePopBackground(mActivity, scale, false, true, true, new PopWindowInterface() {
			@Override
			public void closewindow() {
				if(gMcenter.getConfigInfo().getISOPENSHIMING() == 2){
					mHandler.sendMessage(mHandler.obtainMessage(6));
				}else{
					mPopupWindow.dismiss();
					accountListener.OnSettingComplete(2);
				}
			}
			
			@Override
			public void backbuttonclick() {
				if(gMcenter.getConfigInfo().getISOPENSHIMING() == 2){
					mHandler.sendMessage(mHandler.obtainMessage(6));
				}else{
					mPopupWindow.dismiss();
				}
			}
		});
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (580* scale));
		rootview.setLayoutParams(rootParams);

		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout titleLayout = new LinearLayout(mActivity);
		titleLayout.setLayoutParams(titleParams);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleParams.topMargin = (int) (20 * scale);
		titleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		TextView textView = new TextView(mActivity);
		textView.setTextColor(Color.WHITE);
		textView.setText("实名认证");
		textView.getPaint().setFakeBoldText(true);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * scale);
		titleLayout.addView(textView);
		rootview.addView(titleLayout);
		
		ImageView iView = new ImageView(mActivity);
		// A divider one scaled pixel high across the full 740-unit design width, placed 82 units
		// from the top under the title.
		RelativeLayout.LayoutParams lineLayoutP = new RelativeLayout.LayoutParams((int) (740* scale), (int) (1 * scale));
		lineLayoutP.topMargin = (int) (82 * scale);
		iView.setLayoutParams(lineLayoutP);
		iView.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_title_line"));
		rootview.addView(iView);
		
		RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout bodyLayout = new LinearLayout(mActivity);
		bodyLayout.setLayoutParams(bodyParams);
		bodyLayout.setOrientation(LinearLayout.VERTICAL);
		// The body starts 100 design units down, below the title and the divider.
		bodyParams.topMargin = (int) (100 * scale);
		bodyLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		LayoutParams textParams = new LayoutParams((int) (680 * scale), LayoutParams.WRAP_CONTENT);
		TextView noticeText = new TextView(mActivity);
		noticeText.setLayoutParams(textParams);
		noticeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
		noticeText.setText("根据国家规定，游戏用户需进行实名认证");
		noticeText.setTextColor(Color.WHITE);
		bodyLayout.addView(noticeText);

		textParams = new LayoutParams((int) (680 * scale), LayoutParams.WRAP_CONTENT);
		textParams.topMargin = (int) (20 * scale);
		TextView privacyText = new TextView(mActivity);
		privacyText.setLayoutParams(textParams);
		privacyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
		privacyText.setText("· 信息仅用于认证且绝对保密 \n· 未成年人游戏支付额度有限制");
		privacyText.setTextColor(ColorUtil.buildGrey());
		privacyText.setLineSpacing(10, 1.0f);
		bodyLayout.addView(privacyText);

		LayoutParams nameRowParams = new LayoutParams((int) (680 * scale), LayoutParams.WRAP_CONTENT);
		LinearLayout nameRow = new LinearLayout(mActivity);
		nameRow.setLayoutParams(nameRowParams);
		nameRow.setOrientation(LinearLayout.HORIZONTAL);
		nameRow.setGravity(Gravity.CENTER);
		
		LayoutParams rowItemParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rowItemParams.leftMargin = (int)(8*scale);
		ImageView nameIcon = new ImageView(mActivity);
		nameIcon.setImageResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_account"));
		nameIcon.setLayoutParams(rowItemParams);
		nameRow.addView(nameIcon);

		rowItemParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		editname.setHint("请输入真实姓名");
		editname.setLayoutParams(rowItemParams);
		editname.setSingleLine(true);
		editname.setGravity(Gravity.CENTER_VERTICAL);
		editname.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
		editname.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color", "game_sdk_black")));
		editname.setBackground(null);
		// Both fields cap input at 20 characters, so an 18-character ID number fits.
		InputFilter[] nameFilters = {new InputFilter.LengthFilter(20)};
		editname.setFilters(nameFilters);
		editname.setSelection(editname.getText().length());
		nameRow.addView(editname);

		LayoutParams idRowParams = new LayoutParams((int) (680 * scale), LayoutParams.WRAP_CONTENT);
		LinearLayout idRow = new LinearLayout(mActivity);
		idRow.setLayoutParams(idRowParams);
		idRow.setOrientation(LinearLayout.HORIZONTAL);
		idRow.setGravity(Gravity.CENTER);
		
		rowItemParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rowItemParams.leftMargin = (int)(8*scale);
		ImageView idIcon = new ImageView(mActivity);
		idIcon.setImageResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_message"));
		idIcon.setLayoutParams(rowItemParams);
		idRow.addView(idIcon);

		rowItemParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		editsfz.setHint("请输入身份证号");
		editsfz.setText("");
		editsfz.setLayoutParams(rowItemParams);
		editsfz.setSingleLine(true);
		editsfz.setGravity(Gravity.CENTER_VERTICAL);
		editsfz.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
		editsfz.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color", "game_sdk_black")));
		editsfz.setBackground(null);
		InputFilter[] idFilters = {new InputFilter.LengthFilter(20)};
		editsfz.setFilters(idFilters);
		idRow.addView(editsfz);

		LayoutParams inputBoxParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		inputBoxParams.topMargin = (int)(20*scale);
		LinearLayout inputBox = new LinearLayout(mActivity);
		inputBox.setLayoutParams(inputBoxParams);
		inputBox.setOrientation(LinearLayout.VERTICAL);
		// A white rounded box that stacks the name row, a divider line and the ID row.
		inputBox.setBackground(ShapeUtil.buildShapeSolid(Color.parseColor("#ffffff"), 8));
		inputBox.addView(nameRow);
		inputBox.addView(ShapeUtil.buildLineView(mActivity));
		inputBox.addView(idRow);
		bodyLayout.addView(inputBox);

		LayoutParams btnParams = new LayoutParams((int) (680 * scale), (int) (78 * scale));
		btnParams.topMargin = (int) (20 * scale);
		btnSubmit.setLayoutParams(btnParams);
		btnSubmit.setGravity(Gravity.CENTER);
		btnSubmit.setPadding(0, 0, 0, 0);
		btnSubmit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * scale);
		btnSubmit.setTextColor(Color.WHITE);
		btnSubmit.setText("确定");
		btnSubmit.setBackground(ShapeUtil.buildShapeSolid(ColorUtil.buildYellow(), 8));
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inputs are trimmed before validation, so leading or trailing spaces never reach
				// the check or the server.
				bindshiming(editname.getText().toString().trim(),editsfz.getText().toString().trim());
			}
		});
		bodyLayout.addView(btnSubmit);
		rootview.addView(bodyLayout);
		return rootview;
	}

	private void bindshiming(String name,String idCard) {
		// The ID is checked first, so when both fields are bad only the ID message appears. The
		// name check reads editname again rather than using the name parameter.
		if (!ToolsUtil.checkSfz(idCard)) {
			ToastUtil.showShortToast(mActivity, "请填写正确的身份证号");
		} else if (editname.getText().toString().trim()==null || editname.getText().toString().trim().equals("")) {
			ToastUtil.showShortToast(mActivity, "请填写正确的真实姓名");
		} else {
			// While a request is in flight, further taps do nothing. The loader starts before the
			// call and is stopped in the callbacks.
			if(!isRequest){
				String postData = Utils.getJsonInfoByShiming("shiming",mActivity,editname.getText().toString().trim(), editsfz.getText().toString().trim(),gMcenter.getConfigInfo());
				ProgressDialogUtil.startLoad(mActivity, "");
				// The JSON payload goes through Utils.toEncode and is then URL-encoded before
				// sending.
				MarketAPI.bindShiming(mActivity, this,URLEncoder.encode(Utils.toEncode(postData)));
				isRequest = true;
			}
		}
	}

	/**
	 * Reads the integer "code" from the response. Unparsable text or a missing key throws
	 * JSONException and gives 0, which maps to BIND_ERROR just as 2 and 3 do. 1 maps to success,
	 * and 4 and 5 map to the name and ID messages. Any other value, for example {"code":7}, sends
	 * nothing, so the user sees no toast.
	 */
	private void getResultCode(String resultstr) {
		int code = 0;
		try {
			JSONObject object = new JSONObject(resultstr);
			code = object.getInt("code");
		} catch (JSONException e) {
			code = 0;
			e.printStackTrace();
		}
		switch (code) {
		case 4:
			mHandler.sendMessage(mHandler.obtainMessage(4));
			break;
		case 2:
			mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));
			break;
		case 3:
			mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));
			break;
		case 1:
			mHandler.sendMessage(mHandler.obtainMessage(BIND_SUCCESS));
			break;
		case 0:
			mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));
			break;
		case 5:
			mHandler.sendMessage(mHandler.obtainMessage(5));
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(int action, Object obj) {
		Utils.E("ACTION_SHIMING  "+action +"  obj  "+obj);
		// Only action 33 is handled; callbacks for any other action are ignored apart from the log
		// line.
		if (action == 33) {
			isRequest = false;
			 ProgressDialogUtil.stopLoad();
			// A null or empty body counts as a failed verification.
			if (obj == null || obj.toString().length() <= 0) {
				mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));
				return;
			}
			// Any non-JSON exception raised while handling the body also ends in the generic error
			// message.
			try {
				getResultCode(obj.toString());
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));
			}
		}
	}

	@Override
	public void onError(int action, int statusCode) {
		Utils.E("ACTION_SHIMING  "+action +"  statusCode  "+statusCode);
		// On a network failure the flag is cleared so the user can retry, the loader stops and the
		// generic error appears; statusCode is only logged.
		if (action == 33) {
			isRequest = false;
			ProgressDialogUtil.stopLoad();
			mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));
		}
	}

}
