/*
 * Coordinates a game SDK session through one shared instance that getInstance creates. On
 * construction it reads the app id and debug flag from manifest meta-data and a channel id from an
 * APK entry name, builds the shared ConfigInfo, and starts a background request for the cashier
 * flag and login parameters. Network replies return through onSuccess and onError, which fill
 * ConfigInfo or parse the login reply and post codes to mHandle. mHandle then calls the init and
 * login listeners and shows the tip and account windows. Login, payment, logout and role
 * submission read session data from SharedPreferences and hand encoded requests to MarketAPI,
 * PayActivity or the web pay popup.
 */
package com.galdarel.sdk.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdarel.sdk.PayActivity;
import com.galdarel.sdk.data.ConfigInfo;
import com.galdarel.sdk.data.RoleInfo;
import com.galdarel.sdk.listener.InitListener;
import com.galdarel.sdk.listener.LoginListener;
import com.galdarel.sdk.listener.LoginPayListener;
import com.galdarel.sdk.listener.LogoutListener;
import com.galdarel.sdk.listener.PayListener;
import com.galdarel.sdk.util.ApiAsyncTask;
import com.galdarel.sdk.util.ColorUtil;
import com.galdarel.sdk.util.HttpHelper;
import com.galdarel.sdk.util.MarketAPI;
import com.galdarel.sdk.util.Md5Util;
import com.galdarel.sdk.util.ScreenInfo;
import com.galdarel.sdk.util.ShapeUtil;
import com.galdarel.sdk.util.TextUtil;
import com.galdarel.sdk.util.ToastUtil;
import com.galdarel.sdk.util.UpdateManager;
import com.galdarel.sdk.util.Utils;
import com.galdarel.sdk.util.WebViewUtil;
import com.galdarel.sdk.window.ChangeAccountPopWindow;
import com.galdarel.sdk.window.FloatView;
import com.galdarel.sdk.window.LoginPopWindow;
import com.galdarel.sdk.window.LoginTipPopWindow;
import com.galdarel.sdk.window.ToolBarWebPopWindowFloat;
import com.cyviza.sdk.web.GetDataImpl;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中心管理类
 */
public final class GMcenter implements ApiAsyncTask.ApiRequestListener {
	// 日志的TAG
	private static final String TAG = "";
	/**
	 * The single instance; it is assigned only inside getInstance's double-checked block, so
	 * getCenter returns null until getInstance has run.
	 */
	private static GMcenter mCenter;
	/**
	 * Context from the first getInstance call, kept for the object's lifetime and used for
	 * preferences, toasts and every MarketAPI request.
	 */
	private static Context mContext;
	/**
	 * Set to 1 by every getInstance call and reset to 0 by onDestroy, exitGame and SystemExit.
	 */
	public static int isinit = 0;

	/**
	 * Read from preferences in checkLogin: "2" selects the sinalogin request, "3" selects qqlogin,
	 * and anything else selects login. A null value is replaced by "1" first.
	 */
	private String loginType;
	// 游戏基本信息
	private static ConfigInfo configInfo;
	private InitListener initListener;
	private LoginListener loginListener;
	private PayListener payListener;
	private LogoutListener logoutListener;
	/**
	 * Replaced with a fresh RoleInfo on each submitRoleInfo call.
	 */
	private RoleInfo proleInfo;

	// 自定义浮动盘
	private FloatView mFloatView;

	/**
	 * Static so the pay popup's dismiss callback reads whichever listener is current when the
	 * popup closes. A later pay call or setPayListeners changes who hears payGoBack.
	 */
	private static PayListener payListeners;

	// 操作Handle代码
	private final static int ACTION_LOGIN_GOTO_PLAY = 1;
	/**
	 * ACTION_LOGIN_GOTO_PLAY must stay equal to 1, because getSessionId posts the server's code
	 * itself as msg.what and only code 1 gets there. ACTION_GET_LOGIN_KEY_PARAM reports "4" to
	 * initListener when the config reply fails, and ACTION_INIT_RESULT_PLAY reports "1" when it
	 * succeeds.
	 */
	private final static int ACTION_GET_LOGIN_KEY_PARAM = 4;
	private final static int ACTION_INIT_RESULT_PLAY = 5;

	/**
	 * 1 after the login message has been handled, 0 after logout; nothing else in this class
	 * changes it.
	 */
	private int isLogin;
	/**
	 * Filled from the login reply and sent as the uid parameter of the exit screen's web page.
	 */
	private int uid;

	/**
	 * These three URLs are filled only when the toolbar reply carries code 1; until then they stay
	 * null.
	 */
	private String moreappUrl;
	private String bbsUrl;
	private String paylogUrl;

	/**
	 * Set to 1 only after an update check ran with a non-null activity, so onCreate and checkLogin
	 * together run at most one check per instance.
	 */
	private int updateChecked = 0;
	private String username = null;
	private String savedUsername = null;
	private String savedPassword;

	/**
	 * Blocks a second login check while one is pending. checkLogin sets it when it sends the
	 * request, and onSuccess or onError for the login command clears it.
	 */
	private boolean isDoLogin;

	private LinearLayout linear;

	/**
	 * Unlike mActivity, destroyFloatView never clears this, so checkLogin falls back to it and
	 * casts it to Activity.
	 */
	private Context mCurrentContext;
	private Activity mActivity;
	/**
	 * Holds the exit popup so the exit button's click handler can dismiss it before ending the
	 * process.
	 */
	private PopupWindow popupWindow;
	private Dialog dialog = null;

	private ImageView splashView;


	private int isconnectionservice = 0;
	/**
	 * True between showFloatingView and hideFloatingView, even when no float view exists.
	 */
	private boolean isRunning = false;
	/**
	 * Loaded from the "notips" preferences by login and checkLogin. null uses the server's check
	 * flags to decide on the tip window; "1" suppresses it; any other value always shows it.
	 */
	private String ISNOTIPS;


	/**
	 * Reads identifiers and builds configInfo before calling getCashier, because the background
	 * thread reads configInfo at once. If the package lookup throws NameNotFoundException,
	 * configInfo is not assigned and getCashier does not run.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private GMcenter(Context context) {
		Utils.E("GMcenter");
		mContext = context;
		mCurrentContext = context;
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		}
		try {
			// GET_META_DATA is needed for ai.metaData to hold the manifest meta-data entries read
			// below.
			ApplicationInfo ai = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			String coopid = getChannel(mContext);

			if (coopid == "") {
				coopid = "1";
			}
			int coopid1 = Utils.checkCoopId(coopid);
			int appid = Utils.checkInt(ai.metaData.get("SF_APPID"));

			int isdebug = Utils.checkInt(ai.metaData.get("debug_type"));
			// Debug logging is turned on only when debug_type equals 1; any other value, or one
			// that checkInt cannot read, turns it off.
			Utils.sDebug = isdebug == 1;
			configInfo = new ConfigInfo("",appid,coopid1);

			getCashier();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private GMcenter() {
	}

	/**
	 * Also clears mActivity, but only when a float view exists, so onCreate assigns the new
	 * activity after calling this and before startFloatView.
	 */
	private void destroyFloatView() {
		if (mFloatView != null) {

			Utils.E("destroyFloatView");
			mFloatView.destroy();
			mFloatView = null;
			mActivity = null;
		}
	}

	/**
	 * Builds the float view for the current activity only once. A failure is logged and leaves
	 * mFloatView null, so show, hide and exit then skip it.
	 */
	private void startFloatView() {
		Utils.E("startFloatView");
		if (mFloatView == null) {
			try {
				mFloatView = FloatView.getInstance(getActivity());
			} catch (Exception e) {
				Utils.E("startFloatView " + e.toString());
			}
		}
	}

	/**
	 * Returns null when no activity was given at construction or after destroyFloatView cleared
	 * it; it only logs in that case.
	 */
	public Activity getActivity() {
		if (mActivity == null)
			Utils.E("getActivity mActivity null");
		return mActivity;
	}

	public Context getContext() {
		Utils.E("getContext");
		return mCurrentContext;
	}

	/**
	 * Receives result codes from onSuccess and getSessionId and turns them into listener calls and
	 * windows. Each message is handled on the looper that was current when this instance was
	 * built.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Utils.E("mHandle " + msg.what);
			switch (msg.what) {
			case ACTION_INIT_RESULT_PLAY:
				if (initListener != null) {
					initListener.initSuccessed("1");
				}
				break;
			// With ISNOTIPS null, the tip window shows when ischeck is 0, or when isshiming is 0
			// and isopenshiming is above 1. For example, ischeck 1, isshiming 0 and isopenshiming
			// 2 show it, while isopenshiming 1 does not.
			case ACTION_LOGIN_GOTO_PLAY:
				if(ISNOTIPS==null){
					int ischeck =configInfo.getISCHECK();
					int isshiming=configInfo.getISSHIMING();
					if (ischeck == 0  || (isshiming == 0 && configInfo.getISOPENSHIMING()>1)) {
						// Failures building the tip window are swallowed so the account window and
						// the success callback below still run.
						try {
							new LoginTipPopWindow(mActivity);
						} catch (Exception e) {
						}
					}
				}else {
					if (!ISNOTIPS.equals("1")) {
						try {
							new LoginTipPopWindow(mActivity);
						} catch (Exception e) {
						}
					}
				}
				// Stored credentials prefill the account-change window; pressing change opens
				// LoginPopWindow with them and the current loginListener.
				SharedPreferences s=mActivity.getSharedPreferences("", Context.MODE_PRIVATE);
				final String mName = s.getString("","");
				final String mPwd = s.getString("","");
				final ChangeAccountPopWindow toastWindow = new ChangeAccountPopWindow(mActivity,
						""+mName);
				toastWindow.setToastChangeListener(new ChangeAccountPopWindow.ToastChangeListener() {

					@Override
					public void ClickChange() {
						new LoginPopWindow(mActivity,true,mName,mPwd, loginListener, configInfo);
					}

					@Override
					public void Close() {
					}
				});
				toastWindow.show();

				if (loginListener != null) {
					loginListener.loginSuccessed("1");
				}
				setIsLogin(1);
				break;
			case ACTION_GET_LOGIN_KEY_PARAM:
				if (initListener != null) {
					initListener.initSuccessed("4");
				}
				break;
			// Posted by getSessionId when the reply code is not 1. The session id is removed so
			// the next checkLogin opens the login window instead of sending a check.
			case -1:
				if (loginListener != null) {
					loginListener.loginSuccessed("-1");
				}
				ToastUtil.showShortToast(mContext, "账号或密码有误");
				clearSessionId();
				break;
			case -2:
				ToastUtil.showShortToast(mContext, "");
				break;
			// Reports success as "1" without showing windows or changing isLogin.
			case -4:
                if (loginListener != null) {
                    loginListener.loginSuccessed("1");
                }
				break;
			}
		}

	};

	/**
	 * Turns each digest byte into two hex digits. Masking with 0xff stops negative bytes from
	 * sign-extending, so -1 becomes "ff", and single digits are padded, so 10 becomes "0a". Empty
	 * or null input and any digest failure return an empty string.
	 */
	private String md5String(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		}
		try {
			MessageDigest md5 = MessageDigest
					.getInstance("");
			byte[] bytes = md5.digest(str.getBytes());
			String result = "";
			for (byte b : bytes) {
				String temp = Integer.toHexString(b & 0xff);
				if (temp.length() == 1) {
					temp = "0" + temp;
				}
				result += temp;
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Hashes a string formatted from the fixed "0", the timestamp doubled and "1". getCashier
	 * sends the undoubled timestamp in the same request body.
	 */
	private String getToken(long timestamp) {
		return md5String(String.format("", "" + 0,
				(timestamp * 2)+"", 1+""));
	}

	/**
	 * Never creates an instance; it only returns what getInstance stored, and the context argument
	 * is not used.
	 */
	public static GMcenter getCenter(Context context) {
		if (mCenter == null) {
			synchronized (GMcenter.class) {
				if (mCenter == null) {
				}
			}
		}
		return mCenter;
	}

	/**
	 * Runs off the calling thread because HttpHelper.requestPost blocks. The cashier flag becomes
	 * 1 only when the raw reply text contains a state of 1, and pay returns silently while it is
	 * 1. The login-key request that follows names this object as listener, so its reply arrives in
	 * onSuccess or onError.
	 */
	private void getCashier() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				long timestamp = System.currentTimeMillis();
				String token = getToken(timestamp);
				String requestParam = String.format("{\"device\":{\"osType\":%d,\"token\":\"%s\",\"time\":%s,\"pk\":\"%s\"}}"
						, 1, token, timestamp+"", getConfigInfo().getAPPID()+"");
				String httpUrl = "http://cash.sdk-service.example:5601/api/System/get_sdk_state";
				String cash_result=HttpHelper.requestPost(httpUrl, requestParam);
				if (cash_result.contains("\"state\":1")) {
					configInfo.setCashier(1);
				}else{
					configInfo.setCashier(0);
				}
				//登录授权合法性验证
				MarketAPI.getLoginKeyParams(mContext, GMcenter.this,"",
						URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("getloginkey", mContext,"","", configInfo))));
			}
		}).start();
	}
	
	/**
	 * Only the first caller's context is kept; later contexts are ignored, though every call sets
	 * isinit to 1.
	 */
	public static GMcenter getInstance(Context context) {
		if (mCenter == null) {
			Utils.E("getInstance mCenter null");
			synchronized (GMcenter.class) {
				if (mCenter == null) {
					mCenter = new GMcenter(context);
				}
			}
		}
		isinit = 1;
		return mCenter;
	}

	public boolean isRunning() {
		return isRunning;
	}
	
	/**
	 * Must run on each host activity's onCreate. It tears down the old float view (which clears
	 * mActivity), adopts the new activity, rebuilds the float view, then runs the one-time update
	 * check.
	 */
	public void onCreate(Activity activity) {

		destroyFloatView();

		Utils.E("GMcenter onCreate ---------debug---------");
		if (activity != null) {
			this.mActivity = activity;
		}

		startFloatView();

		if(updateChecked==0)
		{
			if(this.mActivity!=null)
			{
				UpdateManager updateMan = new UpdateManager(this.mActivity);
				try {
					updateMan.checkUpdate(configInfo.getAPPID(),configInfo.getCOOPID());
				} catch (IOException e) {
					e.printStackTrace();
				}
				updateChecked=1;
			}

		}
	}

	/**
	 * Destroys the web pay popup when ToolBarWebPopWindowFloat returns one for the current
	 * activity, then the float view, which also clears mActivity.
	 */
	public void onDestroy() {
		Utils.E("GMcent onDestroy  ---------debug---------");
		isinit = 0;
		if (ToolBarWebPopWindowFloat.getInstance(mActivity) != null) {
			ToolBarWebPopWindowFloat.getInstance(mActivity).onDestroy();
		}
		destroyFloatView();
	}

	/**
	 * When the server's closelogin flag is 1, it shows a toast and stops. Otherwise it reloads
	 * saved credentials and the no-tips flag, clears the username, and opens the login window. The
	 * passed listener goes only to that window and is not stored in loginListener.
	 */
	public void login(Activity context, LoginListener llistener) {
		Utils.E("login:"+configInfo.getCLOSELOGIN());
		if(configInfo.getCLOSELOGIN()==1)
		{
			Utils.E("login CLOSE");

			ToastUtil.showShortToast(mActivity,"抱歉,您当前版本不支持登录，请安装最新版或联系客服");
			return;
		}
		else
		{
			Utils.E("login OPEN");
			SharedPreferences s=context.getSharedPreferences("", Context.MODE_PRIVATE);

			savedUsername = s.getString("", null);
			savedPassword = s.getString("", null);



			SharedPreferences s2 = context.getSharedPreferences("notips",
					Context.MODE_PRIVATE);
			ISNOTIPS = s2.getString("notips", null);
			setUsername(null);
			new LoginPopWindow(context, true,
					savedUsername,savedPassword,llistener, configInfo);
		}
	}

	/**
	 * Builds the request JSON and calls GetDataImpl on a background thread. onPostExecute then
	 * decodes the reply. Only code 1 stores the new session id and reports the returned uid; any
	 * other code or exception leaves the listener uncalled. If encoding throws, a null payload is
	 * sent.
	 */
	public void loginPay(final String productId, final String uid, final LoginPayListener loginPayListener) {
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				String ENCODING = "";
				try {
					JSONObject json1 = new JSONObject();
					try {
						json1.put("", "paylogin");
						JSONObject clientInfo = new JSONObject();
						clientInfo.put("productId", productId);
						json1.put("clientInfo", clientInfo);
						JSONObject gameInfo = new JSONObject();
						gameInfo.put("coopid", configInfo.getCOOPID());
						json1.put("gameInfo", gameInfo);
						JSONObject mobileInfo = new JSONObject();
						mobileInfo.put("imei", "");
						mobileInfo.put("language", "");
						json1.put("mobileInfo", mobileInfo);
						JSONObject userInfo = new JSONObject();
						userInfo.put("uid", uid);
						userInfo.put("channel",configInfo.getCOOPID());
						json1.put("userInfo", userInfo);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					result = json1.toString();
					ENCODING = URLEncoder.encode(Utils.toEncode(result));
				} catch (Exception e) {
					e.printStackTrace();
					ENCODING = null;
				}
				return GetDataImpl.getInstance(mContext).loginPay(
						"", ENCODING);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					String decodeResult = Utils.jsonDecoder(result);
					if (null != decodeResult) {
						JSONObject json = new JSONObject(decodeResult);
						if (json.getInt("code") == 1) {
							String sessionId = json.getString("sessionid");
							if (!TextUtil.isEmpty(sessionId)) {
								SharedPreferences sp = mActivity
										.getSharedPreferences("",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("sessionid", sessionId);
								editor.commit();
							}
							String payUid = json.getString("uid");
							if (loginPayListener != null) {
								loginPayListener.loginPaySuccess(payUid);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.execute();
	}

	/**
	 * Opens PayActivity with a fixed 0.01 price and a test product name, plus the configured app
	 * and coop ids.
	 */
	public void pay(Context context) {
		Intent mIntent = new Intent();
		mIntent.putExtra("", (float) 0.01);
		mIntent.putExtra("productname", "TestProduct");
		mIntent.putExtra("appid", configInfo.getAPPID());
		mIntent.putExtra("coopid", configInfo.getCOOPID());
		mIntent.setClass(context, PayActivity.class);
		context.startActivity(mIntent);
	}

	/**
	 * Same as the test overload, but with the caller's price and product name.
	 */
	public void pay(Context context, float price,
			String productname) {
		Intent mIntent = new Intent();
		mIntent.putExtra("", price);
		mIntent.putExtra("productname", productname);
		mIntent.putExtra("appid", configInfo.getAPPID());
		mIntent.putExtra("coopid", configInfo.getCOOPID());
		mIntent.setClass(context, PayActivity.class);
		context.startActivity(mIntent);
	}

	/**
	 * Checks run in order: a cashier flag of 1 returns with no feedback, then a closepay flag of 1
	 * shows a toast. Only after both checks pass is the listener stored and the web pay popup
	 * opened. Its dismiss callback calls payGoBack on the stored listener.
	 */
	public void pay(Context context, float price, String productname,
			String orderId, String productDesc, String callbackUrl, String extra,
			PayListener mPayListener) {
		Utils.E("PAY: "+configInfo.getCLOSEPAY());
		Utils.E("configInfo: "+configInfo.toString());
		if(configInfo.getCashier()==1)
		{
			return ;
		}

		if(configInfo.getCLOSEPAY()==1)
		{
			Utils.E("PAY CLOSE");
			ToastUtil.showShortToast(mActivity,"抱歉,您当前版本不支持充值，请安装最新版或联系客服");
			return;
		}
		else
		{
			Utils.E("PAY OPEN");
			payListeners = mPayListener;
			Utils.E("PAY NEW");
			ToolBarWebPopWindowFloat.getInstance(mActivity).setParam("pay",1, price,
					productname, orderId, productDesc, callbackUrl, extra,new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							payListeners.payGoBack();
						}
					});
		}
	}

	/**
	 * Runs the one-time update check, then stops with a toast if login is closed. Otherwise it
	 * loads the stored session, login type and credentials and builds the request for that type. A
	 * stored session leads to a server check; no session opens the login window.
	 */
	public void checkLogin() {
		Utils.E("checkLogin");
		
		if(updateChecked==0)
		{
			if(mActivity!=null)
			{
				UpdateManager updateMan = new UpdateManager(mActivity);
				try {
					updateMan.checkUpdate(configInfo.getAPPID(),configInfo.getCOOPID());
				} catch (IOException e) {
					e.printStackTrace();
				}
				updateChecked=1;
			}
	
		}
		
		if(configInfo.getCLOSELOGIN()==1)
		{
			Utils.E("checkLogin CLOSE");


			ToastUtil.showShortToast(mActivity,"抱歉,您当前版本不支持登录，请安装最新版或联系客服");
			return ;
		}
		else
		{
			Utils.E("checkLogin OPEN");
		}

		SharedPreferences sps = mContext.getSharedPreferences("", Context.MODE_PRIVATE);
		String ksession = sps.getString("sessionid", null);

		setLoginType(sps.getString("logintype", null));
		Utils.E(sps.getString("logintype", "0"));

		savedUsername = sps.getString("", null);
		savedPassword = sps.getString("", null);

		SharedPreferences s2 = mContext.getSharedPreferences("notips",
				Context.MODE_PRIVATE);
		ISNOTIPS = s2.getString("notips", null);

		if(loginType==null) {
			setLoginType("1");
		}
		String ENCODING ="";
		if(loginType.equals("2"))
		{
			ENCODING = URLEncoder
					.encode(Utils.toEncode(Utils.getJsonInfo("sinalogin",
							mContext, savedUsername,savedPassword,configInfo)));
		}
		else if(loginType.equals("3"))
		{
			ENCODING = URLEncoder
					.encode(Utils.toEncode(Utils.getJsonInfo("qqlogin",
							mContext, savedUsername,savedPassword,configInfo)));
		}
		else
		{
			ENCODING = URLEncoder
					.encode(Utils.toEncode(Utils.getJsonInfo("login",
							mContext, savedUsername,savedPassword,configInfo)));
		}
		// The request goes out only when none is pending, so repeated calls before the reply do
		// not stack login checks.
		if (ksession != null) {
			if (!isDoLogin) {
				MarketAPI.checkLogin(mContext, this, ENCODING);
				isDoLogin = true;
			}

		} else {
			if (mActivity != null) {
				login(mActivity, loginListener);
			} else {
				// Needs the context given to getInstance to be an Activity when mActivity is null,
				// or the cast throws.
				login((Activity) mCurrentContext, loginListener);
			}
		}
	}

	/**
	 * Returns an empty string when no session id is stored.
	 */
	public String getSid() {
		Utils.E("");
		String session = "";
		SharedPreferences sps = mContext.getSharedPreferences("", Context.MODE_PRIVATE);

		try {
			session = sps.getString("sessionid", "");
		} catch (Exception er) {
			er.printStackTrace();
		}
		return session;
	}

	public void setLoginListener(LoginListener llistener) {
		this.loginListener = llistener;
	}

	public LoginListener getLoginListener() {
		return loginListener;
	}

	/**
	 * Removes the session first, then sends the stored username (the text "null" when absent) to
	 * the server and resets the login state. Any exception on the way reports "-1" instead of "1".
	 */
	public void logout() {
		Utils.E("logout");
		try {
			SharedPreferences s=mContext.getSharedPreferences("", Context.MODE_PRIVATE);

			SharedPreferences.Editor se = s.edit();
			se.remove("sessionid");
			se.commit();

			String mName = s.getString("", "null");

			logoutServer(mName);
			setIsLogin(0);
			setUsername(null);
			loginListener.logoutSuccessed("1");
		} catch (Exception e) {
			loginListener.logoutSuccessed("-1");
		}
	}

	/**
	 * Leaves the stored username and password in place, so the next login window can still prefill
	 * them.
	 */
	private void clearSessionId() {
		SharedPreferences s = mContext.getSharedPreferences("", Context.MODE_PRIVATE);
		SharedPreferences.Editor se = s.edit();
		se.remove("sessionid");
		se.commit();
	}

	public LogoutListener getLogoutListener() {
		return logoutListener;
	}


	public void setLogoutListener(LogoutListener logoutListener) {
		this.logoutListener = logoutListener;
	}

	public int getIsLogin() {
		return isLogin;
	}

	public void setIsLogin(int isLogin) {
		this.isLogin = isLogin;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public void logoutServer(String username) {
		MarketAPI.logoutServer(mContext, this, username);
	}

	public void getbarUrl() {
		MarketAPI.getBarUrl(mContext, this, configInfo.getAPPID() + "");
	}

	/**
	 * Sends a new RoleInfo with the configured app id and the current session id from getSid,
	 * which is empty when no one is logged in.
	 */
	public void submitRoleInfo(String serverid, String servername,
			String roleid, String rolename, String rolelevel, String rolectime) {
		Utils.E("submitRoleInfo");
		proleInfo = new RoleInfo();
		proleInfo.setAppid(configInfo.getAPPID());
		proleInfo.setServerid(serverid);
		proleInfo.setServername(servername);
		proleInfo.setRoleid(roleid);
		proleInfo.setRolelevel(rolelevel);
		proleInfo.setRolename(rolename);
		proleInfo.setRolectime(rolectime);
		MarketAPI.submitRoleinfo(mContext, this, proleInfo, getSid());
	}

	public String getMoreappUrl() {
		return moreappUrl;
	}

	public void setMoreappUrl(String moreappUrl) {
		this.moreappUrl = moreappUrl;
	}

	public String getBbsUrl() {
		return bbsUrl;
	}

	public void setBbsUrl(String bbsUrl) {
		this.bbsUrl = bbsUrl;
	}

	public String getPaylogUrl() {
		return paylogUrl;
	}

	public void setPaylogUrl(String paylogUrl) {
		this.paylogUrl = paylogUrl;
	}

	public static ConfigInfo getConfigInfo() {
		return configInfo;
	}

	public static PayListener getPayListener() {
		return payListeners;
	}

	public void setPayListeners(PayListener payListeners) {
		GMcenter.payListeners = payListeners;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	/**
	 * Takes the first APK entry whose name contains the marker and returns everything after its
	 * first underscore. For example, "x_12_3" gives "12_3". A name with no underscore, or no
	 * matching entry, returns an empty string. The zip file is closed in finally whether or not
	 * reading fails.
	 */
	public static String getChannel(Context context) {
		String channel = "";
		String apkPath = context.getApplicationInfo().sourceDir;
		ZipFile apkZipFile = null;
		try {
			apkZipFile = new ZipFile(apkPath);
			Enumeration<?> enumeration = apkZipFile.entries();
			while (enumeration.hasMoreElements()) {
				ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
				String entryName = zipEntry.getName();
				if (entryName.indexOf("") != -1) {
					channel = entryName;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != apkZipFile) {
					apkZipFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String[] splits = channel.split("_");
		if (null == splits || splits.length < 2)
			return "";
		else
			channel = channel.substring(splits[0].length() + 1);
		return channel;
	}

	/**
	 * Called back by MarketAPI requests that name this object as listener; empty or null data is
	 * ignored in every case.
	 */
	@Override
	public void onSuccess(int cmd, Object data) {
		switch (cmd) {
		case 3: { // 登录结果
			isDoLogin = false;
			if (data != null && data.toString().length() > 0) {
				try {

					if(data.toString().equals(""))
					{
						Message msg = new Message();
						msg.what = -2;
						mHandle.sendMessage(msg);
					}
					else{
						// Hands the decoded reply to getSessionId, which posts the handler message
						// that decides success or failure.
						getSessionId(Utils.jsonDecoder(data.toString()));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
			break;
		case 5: { // 工具栏地址
			if (data != null && data.toString().length() > 0) {
				try {
					JSONObject temp = new JSONObject(data.toString());
					int isgetdata = Utils.checkInt(temp.get("code"));
					// The URLs change only when the reply's code is 1; other codes keep the
					// previous values.
					if (isgetdata == 1) {
						setBbsUrl(Utils.checkEmpty(temp.get("")));
						setMoreappUrl(Utils.checkEmpty(temp
								.get("moreappUrl")));
						setPaylogUrl(Utils
								.checkEmpty(temp.get("paylogUrl")));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
			break;
		case 23: // 登录配置参数
			if (data != null && data.toString().length() > 0) {
				try {

					JSONObject temp = new JSONObject(data.toString());
					configInfo.setBBS(Utils.checkInt(temp
							.get("")));
					configInfo.setKEFU(Utils.checkEmpty(temp
							.get("kefu")));
					configInfo.setISUSEONEREGISTER(Utils.checkInt(temp
							.get("oneregister")));
					configInfo.setISUSEPHONEREGISTER(Utils.checkInt(temp
							.get("phoneregister")));
					configInfo.setMANAGE(Utils.checkInt(temp.get("manage")));
					configInfo.setMOREAPP(Utils
							.checkInt(temp.get("moreapp")));
					configInfo.setPACK(Utils.checkInt(temp.get("pack")));
					configInfo.setPAYLOG(Utils.checkInt(temp
							.get("paylog")));
					configInfo.setQQ_APPID(Utils.checkEmpty(temp
							.get("qq_appid")));
					configInfo.setQQ_APPSECRET(Utils.checkEmpty(temp
							.get("qq_appsecret")));
					configInfo.setSINA_APPID(Utils.checkEmpty(temp
							.get("sina_appid")));
					configInfo.setSINA_APPSECRET(Utils.checkEmpty(temp
							.get("sina_appsecret")));
					configInfo.setTHIRDSTATUS(Utils.checkInt(temp
							.get("thirdstatus")));

					configInfo.setCLOSELOGIN(Utils.checkInt(temp
							.get("closelogin")));
					configInfo.setCLOSEPAY(Utils.checkInt(temp
							.get("closepay")));
					configInfo.setCLOSEREG(Utils.checkInt(temp
							.get("closereg")));
					
					configInfo.setISSHIMING(Utils.checkInt(temp
							.get("isshiming")));

					configInfo.setISOPENSHIMING(Utils.checkInt(temp
							.get("isopenshiming")));
					// The init success message is posted only after every field parsed. A failure
					// part way keeps the fields already set and falls into the default branch
					// below.
					Message msg = new Message();
					msg.what = ACTION_INIT_RESULT_PLAY;
					mHandle.sendMessage(msg);
				} catch (Exception e) {
					Utils.E("  ACTION_GET_LOGIN_KEY_PARAM  " + e.toString());
					e.printStackTrace();
					// On a parse failure, these four flags are set to 1 and initListener is told
					// "4" instead of "1".
					configInfo.setISUSEONEREGISTER(1);
					configInfo.setISUSEPHONEREGISTER(1);
					configInfo.setMANAGE(1);
					configInfo.setPAYLOG(1);
					mHandle.sendEmptyMessage(ACTION_GET_LOGIN_KEY_PARAM);
				}

			}
			break;
		}

	}

	/**
	 * A failed login request clears isDoLogin so checkLogin can retry. A failed config request
	 * applies the same defaults as a parse failure and reports "4".
	 */
	@Override
	public void onError(final int cmd, int statusCode) {
		Utils.E("onError  " + cmd + "  " + statusCode);
		switch (cmd) {
		case 3: // 登录
			isDoLogin = false;
			break;
		case 23: {
			configInfo.setISUSEONEREGISTER(1);
			configInfo.setISUSEPHONEREGISTER(1);
			configInfo.setMANAGE(1);
			configInfo.setPAYLOG(1);
			mHandle.sendEmptyMessage(ACTION_GET_LOGIN_KEY_PARAM);
		}
			break;
		}

	}

	/**
	 * code starts at a value other than 1, so a reply that cannot be parsed takes the failure
	 * branch and posts -1.
	 */
	private void getSessionId(String data) {
		int code=567;
		int replyUid=0;
		JSONObject temp = null;
		try {
			temp = new JSONObject(data);
			code=Utils.checkInt(temp.get("code"));

			replyUid=Utils.checkInt(temp.get("uid"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (code == 1) {

			String sessionId = null;
			String replyUsername = null;

			try {
				// Reparses only when the first parse failed, which cannot happen here because code
				// would still differ from 1.
				if(temp==null){
					temp = new JSONObject(data);
				}
				sessionId = Utils.checkEmpty(temp.get("sessionid"));
				replyUsername = Utils.checkEmpty(temp.get("username"));
				configInfo.setISCHECK(Utils.checkInt(temp.get("ischeck")));
				configInfo.setISSHIMING(Utils.checkInt(temp.get("isshiming")));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			SharedPreferences s=mContext.getSharedPreferences("", Context.MODE_PRIVATE);

			SharedPreferences.Editor se = s.edit();
			se.putString("sessionid", sessionId);
			se.putString("", replyUsername);
			// Saves the current login type under a key built from the returned username, falling
			// back to "1" when none is stored.
			se.putString(replyUsername+"_logintype", s.getString("logintype", "1"));
			Utils.E(replyUsername+"_logintype");
			Utils.E(s.getString("logintype", "1"));
			se.commit();
			// 网页窗口从 "abc" 读取会话
			mContext.getSharedPreferences("abc", Context.MODE_PRIVATE).edit().putString("sessionid", sessionId).commit();

			setUsername(replyUsername);
			setUid(replyUid);
			Message msg = new Message();
			// msg.what is the reply code, which is 1 here, so the handler runs the
			// ACTION_LOGIN_GOTO_PLAY case.
			msg.what = code;
			msg.obj = s.getString("", null);
			mHandle.sendMessage(msg);

		}
		else {
			Message msg = new Message();
			msg.what = -1;
			mHandle.sendMessage(msg);
		}
	}

	public InitListener getInitListener() {
		return initListener;
	}

	public void setInitListener(InitListener initListener) {
		this.initListener = initListener;
	}

	public String getISNOTIPS() {
		return ISNOTIPS;
	}

	public void setISNOTIPS(String iSNOTIPS) {
		ISNOTIPS = iSNOTIPS;
	}

	/**
	 * Resets isinit and ends the process immediately; nothing after System.exit runs.
	 */
	public static void SystemExit() {
		Utils.E("SystemExit");
		try
		{
			isinit = 0;
			System.exit(0);
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Resumes the float view before showing it; without a float view only isRunning changes.
	 */
	public void showFloatingView() {
		isRunning=true;
		Log.i(TAG,"GMCenter showFloatingView");
		if (mFloatView!=null){
			Log.i(TAG,"GMCenter showFloatingView in");
			mFloatView.onResume();
			mFloatView.show();
		}
	}

	public void hideFloatingView(){
		isRunning=false;

		if (mFloatView!=null){
			mFloatView.hide();
		}
	}
	// 退出游戏接口
	public void exitGame() {
		// Hides the float view and resets isinit before building the exit popup. Any exception
		// while building it is only logged, so the game keeps running.
		Utils.E("exitGame");
		try {

			if (mFloatView!=null){
				mFloatView.hide();
			}
			isinit = 0;

			showMoreGameOnExit();
		} catch (Exception e) {
			Utils.E("exitGame:" + e.toString());
		}

	}

	private void showMoreGameOnExit() {
		// Every size is a base pixel value times the screen scale. For example, scale 1.5 gives a
		// 1110 by 795 popup and a 1020 by 117 button.
		float scale = ScreenInfo.getScale(mActivity);
		LinearLayout linear = new LinearLayout(mContext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setLayoutParams(layoutParams);
		linear.setGravity(Gravity.CENTER_HORIZONTAL);
		linear.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_background"));
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams2.topMargin = (int) (44 * scale);
		TextView textView = new TextView(mContext);
		textView.setLayoutParams(layoutParams2);
		textView.setTextColor(ColorUtil.buildGrey());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
		textView.setText("玩该游戏的玩家也在玩以下游戏");
		linear.addView(textView);
		String sessionid = mContext.getSharedPreferences("", Context.MODE_PRIVATE)
				.getString("sessionid", null);
		String time = System.currentTimeMillis() + "";
		// The sign is computed over the same time string that is appended to the URL below, so
		// both carry one timestamp.
		String sign = Md5Util.getPassword32("appid=" + getConfigInfo().getAPPID()
				+ "&th=orange&sdkversion=5.3&time="
				+ time + "");
		String url = "https://api.game-portal.example/hp/api.php?sdkversion=5.3" + "&th=orange";
		String version = "";
		try {
			version = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionName;
			url += "&appversion=" + version;
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		url += "&uid=" + getUid();
		url += "&time=" + time;
		url += "&sign=" + sign;
		url += "&ac=moreapp";
		// A missing session id is appended as the text "null", since string concatenation converts
		// a null reference that way.
		url += "&sessionid=" + sessionid;
		url += "&appid=" + getConfigInfo().getAPPID();
		url += "&coopid=" + getConfigInfo().getCOOPID();
		url += "&sdkversion=5.3";
		LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (256 * scale));
		layoutParams5.topMargin = layoutParams2.topMargin;
		WebView webView = WebViewUtil.buildWebView(mContext);
		webView.setLayoutParams(layoutParams5);
		webView.loadUrl(url);
		linear.addView(webView);
		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
				(int) (680 * scale), (int) (78 * scale));
		layoutParams3.topMargin = (int) (36 * scale);
		TextView textView2 = new TextView(mActivity);
		textView2.setLayoutParams(layoutParams3);
		textView2.setText("");
		textView2.setTextColor(Color.WHITE);
		textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * scale);
		textView2.setBackground(ShapeUtil
				.buildShapeSolid(ColorUtil.buildYellow(), 8));
		textView2.setGravity(Gravity.CENTER);
		// Only this button ends the process; touching outside dismisses the popup and leaves the
		// game running.
		textView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
				System.exit(0);
			}
		});
		linear.addView(textView2);
		popupWindow = new PopupWindow(linear, (int) (740 * scale),
				(int) (530 * scale));

		// A background drawable is set so that outside touches and the back key can dismiss the
		// focusable popup.
		Drawable dw = new PaintDrawable(0);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow.setAnimationStyle(MResource.getIdByName(mActivity,"style", "game_sdk_PopupAnimation"));
		popupWindow.showAtLocation(mActivity.getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
	}

	/**
	 * Matches the sdkversion value written into the exit page URL and its sign.
	 */
	public String getSdkVersion() {
		return "5.3";
	}
}
