/*
 * Shows a popup login form over the host activity, with a username field, a password field, a
 * dropdown of accounts saved earlier, register and forgot-password entries, and optional
 * third-party login buttons. The constructor reads saved account names from the "abc" preferences
 * and fills the dropdown adapter. It then posts createPopWindow to a Handler, so the form is built
 * after the current message finishes. Pressing the enter button stores the typed credentials and
 * sends a login request through MarketAPI with this object as listener. onSuccess decodes the
 * reply, getSessionId persists the session and posts message 1 to mHandle, and mHandle hides the
 * form and shows a greeting popup whose Close callback records the account and reports success.
 * The steps share state through fields: the two edit texts, the accounts list, the isLoginIng
 * flag, and the appNews and downUrl values taken from the reply.
 */
package com.galdarel.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarel.sdk.base.info.ClientInfo;
import com.galdarel.sdk.center.GMcenter;
import com.galdarel.sdk.center.MResource;
import com.galdarel.sdk.data.ConfigInfo;
import com.galdarel.sdk.listener.LoginListener;
import com.galdarel.sdk.listener.PopWindowInterface;
import com.galdarel.sdk.util.ApiAsyncTask;
import com.galdarel.sdk.util.ColorUtil;
import com.galdarel.sdk.util.MarketAPI;
import com.galdarel.sdk.util.OverlayPermissionCompat;
import com.galdarel.sdk.util.ProgressDialogUtil;
import com.galdarel.sdk.util.ScreenInfo;
import com.galdarel.sdk.util.ShapeUtil;
import com.galdarel.sdk.util.TextUtil;
import com.galdarel.sdk.util.ToastUtil;
import com.galdarel.sdk.util.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the PopWindowInterface callback owner for its own background view, and as the
 * ApiRequestListener that receives the login reply; only actionId 3 is handled in onSuccess and
 * onError.
 */
public class LoginPopWindow implements PopWindowInterface,
        ApiAsyncTask.ApiRequestListener {

    /**
     * The main login window. It stays null until the runnable posted by showWindow runs, and
     * finish() sets it back to null so the next createPopWindow builds a fresh view tree.
     */
    private PopupWindow mPopupWindow;
    private Activity mActivity;
    /**
     * Both values come from the caller. mUsername is the greeting name, with the stored "u" value
     * used when it is empty, and both are passed on when the user switches account.
     */
    private String mUsername;
    private String mPassword;
    /**
     * When true, the constructor prefills both fields from the stored "u" and "p" values; no
     * request is sent until the enter button is pressed.
     */
    private boolean autoLogin;
    private EditText editusername;
    private EditText editpassword;
    private LinearLayout emptyLayout;
    /**
     * Screen scale from ScreenInfo. Every size in the form is a design value times this, so the
     * 740-wide window becomes 1110 px at a scale of 1.5.
     */
    private float scale;
    private LoginListener mLoginListener;
    private ProgressBar progressBar;
    /**
     * These three views are used only by createMyUi and its DialogWebViewClient.
     */
    private WebView webView;
    private ProgressBar downloadProgressBar;
    /**
     * The dropdown list and its container. The params object is kept in a field so showAccountList
     * and reLocalUserlist can move the list by changing its margins.
     */
    private ListView listAccounts;
    private LinearLayout linearUserList;
    private RelativeLayout.LayoutParams linearUserListParams;
    //登录请求进行中
    private boolean isLoginIng;
    /**
     * Window size in design units; createPopWindow and initUI multiply these by scale, but
     * createMyUi uses them unscaled in its margin arithmetic.
     */
    private int designWidth = 740;
    private int designHeight = 530;
    private RelativeLayout.LayoutParams baseWindowparmsParams;
    private ConfigInfo configInfo;
    /**
     * Filled from the login reply by getSessionId with optString, which yields an empty string
     * when the key is absent; Close shows the notice banner only when appNews is non-empty.
     */
    private String appNews;
    private String downUrl;
    /**
     * The notice banner window, separate from mPopupWindow so the banner can stay up after the
     * login form is dismissed.
     */
    private PopupWindow popupWindow;
    /**
     * Saved account names in slot order, so index i matches the preference keys username_i and
     * password_i. The list is loaded once in the constructor and is not refreshed after a login.
     */
    private ArrayList<String> accounts;
    //判断是否有错误的用户名或密码错误 若为错误则返回错误值
    private final int ErrorPwdOrName = -1;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created this object. It dispatches by msg.what: -1 for rejected credentials, 1 for a
     * successful login, 2018 for a dropdown choice.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandle = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ErrorPwdOrName:
                    // Reports the failure and removes any stored session id, so a session from an
                    // earlier login is not left behind after a rejected attempt.
                    mLoginListener.loginSuccessed("-1");
                    SharedPreferences sp = mActivity.getSharedPreferences("abc", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editors = sp.edit();
                    editors.remove("sessionid");
                    editors.commit();

                    ToastUtil.showShortToast(mActivity, "账号或密码有误");
                    break;
                case 1:

                    // The form is only hidden here; ClickChange and Close dismiss it later, once
                    // the user has chosen in the greeting popup.
                    mPopupWindow.getContentView().setVisibility(View.INVISIBLE);
                    String name = mUsername;
                    // When no name was passed in, the greeting falls back to the last username
                    // stored under "u", which the enter button writes before sending the request.
                    if (mUsername == null || mUsername.isEmpty()) {
                        Utils.E("LoginPopWindow mUsername isEmpty");
                        SharedPreferences sh = mActivity.getSharedPreferences("abc", Activity.MODE_PRIVATE);
                        name = sh.getString("u", "");
                        Utils.E("LoginPopWindow mUsername isEmpty name =" + name);
                    }
                    ChangeAccountPopWindow changeAccountPopWindow = new ChangeAccountPopWindow(mActivity, "您好," + name);
                    changeAccountPopWindow.setToastChangeListener(new ChangeAccountPopWindow.ToastChangeListener() {

                                @Override
                                public void ClickChange() {
                                    // 用户点击切换按钮，用户切换
                                    mPopupWindow.dismiss();
                                    // Switching account builds a new login window with autoLogin
                                    // true, so the new form is prefilled from the stored "u" and
                                    // "p" values, not from the fields passed here.
                                    new LoginPopWindow(mActivity, true, mUsername, mPassword, mLoginListener, configInfo);
                                }

                                @Override
                                public void Close() {
                                    // Close treats the login as complete. It records the account
                                    // from the edit texts, not from the server reply, and then
                                    // notifies the listener with "1".
                                    GMcenter.getInstance(mActivity).setUsername(editusername.getText().toString());
                                    mLoginListener.loginSuccessed("1");

                                    SharedPreferences mySharedPreferences = mActivity.getSharedPreferences("abc", Activity.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = mySharedPreferences.edit();

                                    editor.putString("u", editusername.getText().toString());
                                    editor.putString("p", editpassword.getText().toString());

                                    // The login type is kept per user under "<username>_logintype"
                                    // and defaults to "1". For example, if user "amy" has
                                    // "amy_logintype" set to "3", then "logintype" becomes "3".
                                    String type = mySharedPreferences.getString(editusername.getText().toString() + "_logintype", null);
                                    if (type == null) {
                                        type = "1";
                                    }
                                    editor.putString("logintype", type);
                                    editor.commit();

                                    boolean flag = false;

                                    // Every slot whose name matches the typed username gets the
                                    // current password. flag records that the account already has
                                    // a slot, so no new slot is added below.
                                    int len = 0;// 账号数量
                                    if (accounts != null) {
                                        len = accounts.size();
                                        for (int i = 0; i < len; i++) {
                                            if (accounts.get(i).equals(editusername.getText().toString())) {
                                                flag = true;
                                                editor = mySharedPreferences.edit();
                                                editor.putString("password_" + i, editpassword.getText().toString());
                                                editor.commit();
                                            }
                                        }
                                    }

                                    // A new account is appended at index len and the count is
                                    // raised by one. With two saved accounts, this writes
                                    // username_2 and password_2 and sets userrnums to 3.
                                    if (!flag) {
                                        editor = mySharedPreferences.edit();
                                        editor.putString("username_" + len, editusername.getText()
                                                .toString());
                                        editor.putString("password_" + len, editpassword.getText()
                                                .toString());
                                        editor.putInt("userrnums", len + 1);
                                        editor.commit();
                                    }

                                    GMcenter.getInstance(mActivity).setIsLogin(1);//已经登陆

                                    if (mPopupWindow != null) {
                                        mPopupWindow.dismiss();
                                    }

                                    // When no ISNOTIPS value is set, the tip popup appears if
                                    // ischeck is 0, or if isshiming is 0 and ISOPENSHIMING is
                                    // above 1. Otherwise it appears for any value other than "1".
                                    String isnotips = GMcenter.getInstance(mActivity).getISNOTIPS();
                                    if (isnotips == null) {
                                        int ischeck = configInfo.getISCHECK();
                                        int isshiming = configInfo.getISSHIMING();
                                        //实名认证开关
                                        if (ischeck == 0 || (isshiming == 0 && configInfo.getISOPENSHIMING() > 1)) {
                                            new LoginTipPopWindow(mActivity);
                                        }
                                    } else {
                                        if (!isnotips.equals("1")) {
                                            new LoginTipPopWindow(mActivity);
                                        }
                                    }

                                    //推送公告
                                    if (!TextUtil.isEmpty(appNews)) {
                                        showNoticePopwindow(appNews, downUrl);
                                    }
                                }
                            });
                    // Shows the greeting popup; its callbacks run only after the user acts on it.
                    changeAccountPopWindow.show();
                    break;
                case 2018:
                    // Sent by the dropdown item click with the chosen account name as msg.obj.
                    dropdownUsernameSelected(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds a horizontal banner with an icon, a marquee text and a right-hand image, and shows it
     * at the top of the activity's decor view. The banner is not focusable, so the activity keeps
     * key input while it is shown.
     */
    private void showNoticePopwindow(String content, final String downLoad) {
        //-----------进入游戏通知区域---------------
        float scale = ScreenInfo.getInstance().getScale(mActivity);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout linearLayout = new LinearLayout(mActivity);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setBackgroundColor(ColorUtil.buildBlackTrans70());

        LinearLayout.LayoutParams logoImgViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        logoImgViewParams.leftMargin = (int) (10.0f * scale);
        ImageView logoimgView = new ImageView(mActivity);
        logoimgView.setImageResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_notice_pic"));
        logoimgView.setLayoutParams(logoImgViewParams);
        linearLayout.addView(logoimgView);

        LinearLayout.LayoutParams textParms = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textParms.leftMargin = (int) (10.0f * scale);
        textParms.rightMargin = (int) (10.0f * scale);
        textParms.weight = 1;

        MarqueeTextView titletextView = new MarqueeTextView(mActivity);
        titletextView.setLayoutParams(textParms);
        titletextView.setTextColor(0xffffffff);
        titletextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26.0f * scale);
        titletextView.setText(content);
        linearLayout.addView(titletextView);

        LinearLayout.LayoutParams btnParms = new LinearLayout.LayoutParams(
                (int) (30.0f * scale), (int) (30.0f * scale));
        btnParms.rightMargin = (int) (10.0f * scale);
        ImageView rightButton = new ImageView(mActivity);
        rightButton.setLayoutParams(btnParms);
        //没有url就显示关闭，有就跳转
        if (TextUtil.isEmpty(downLoad)) {
            rightButton.setImageResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_close"));
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });
        } else {
            rightButton.setImageResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_rightarrow"));
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    Intent loadAPKIntent = new Intent();
                    loadAPKIntent.setAction(Intent.ACTION_VIEW);
                    loadAPKIntent.setData(Uri.parse(downLoad));
                    mActivity.startActivity(loadAPKIntent);
                }
            });
        }
        linearLayout.addView(rightButton);

        // The banner is sized 1230 by 72 design units, but the y offset of 140 passed to
        // showAtLocation is raw pixels and is not scaled.
        popupWindow = new PopupWindow(linearLayout,
                (int) (1230.0f * scale),
                (int) (72.0f * scale));
        popupWindow.setBackgroundDrawable(new PaintDrawable(0));
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.TOP, 0, 140);
        //-----------进入游戏通知区域---------------
    }

    /**
     * Every view field is created before loadData and showWindow, because initUI later adds these
     * same instances to the layout, so text set here is kept. Account names are read for slots 0
     * to userrnums minus 1, and a slot with no stored name adds null.
     */
    @SuppressLint("HandlerLeak")
    public LoginPopWindow(Activity mActivity, Boolean autoLogin, String mUsername, String mPassword,
                          LoginListener mLoginListener, ConfigInfo configInfo) {
        this.mUsername = mUsername;
        this.mPassword = mPassword;

        this.mActivity = mActivity;

        this.autoLogin = autoLogin.booleanValue();
        this.editusername = new EditText(mActivity);
        this.editpassword = new EditText(mActivity);
        this.listAccounts = new ListView(mActivity);
        this.linearUserList = new LinearLayout(mActivity);
        this.emptyLayout = new LinearLayout(mActivity);
        this.mLoginListener = mLoginListener;

        this.configInfo = configInfo;
        this.webView = new WebView(mActivity);

        this.progressBar = new ProgressBar(mActivity);

        this.downloadProgressBar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
        this.scale = ScreenInfo.getInstance().getScale(mActivity);

        mPopupWindow = null;

        accounts = new ArrayList<String>();

        SharedPreferences mySharedPreferences = mActivity
                .getSharedPreferences("abc", Activity.MODE_PRIVATE);
        int userrnums = mySharedPreferences.getInt("userrnums", 0);
        for (int i = 0; i < userrnums; i++) {
            accounts.add(mySharedPreferences.getString("username_" + i, null));
        }

        // The adapter is set before the window is built; with no saved accounts the ListView gets
        // no adapter.
        loadData();

        // Both branches show the window. Because showWindow only posts the build, the prefill
        // below runs before initUI, and the text still appears because the EditText objects are
        // reused.
        if (this.autoLogin) {

            showWindow();

            mySharedPreferences = mActivity.getSharedPreferences("abc", Activity.MODE_PRIVATE);
            editusername.setText(mySharedPreferences.getString("u", null));
            editpassword.setText(mySharedPreferences.getString("p", null));

            // Puts the cursor after the prefilled name.
            editusername.setSelection(editusername.getText().length());

        } else {
            showWindow();
        }
    }

    /**
     * Defers building the window to a later pass of the current thread's looper. The Handler
     * constructor requires the calling thread to have a Looper and throws otherwise.
     */
    private void showWindow() {
        new Handler().post(new Runnable() {

            @Override
            public void run() {

                createPopWindow(mActivity);

            }

        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void createPopWindow(Context context) {
        if (null != mPopupWindow) {
            mPopupWindow.dismiss();
        }

        if (null == mPopupWindow) {
            // 如果要全屏 ，xoff传0，yoff传0，width传 WindowManager.LayoutParams.MATCH_PARENT
            mPopupWindow = new PopupWindow(initUI(), (int) (designWidth * scale), (int) (designHeight * scale));
        }

        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        // Resize mode lets the window shrink when the soft keyboard opens instead of being covered
        // by it.
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setAnimationStyle(MResource.getIdByName(mActivity, "style", "game_sdk_PopupAnimation"));
        // Applies the focus, touch, input and animation settings to the window.
        mPopupWindow.update();

        TextView textView = new TextView(mActivity);
        Utils.E("createPopWindow  " + mActivity.toString());

        // Shows the window centred with no offset.
        mPopupWindow.showAtLocation(textView, Gravity.CENTER, 0, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    private View initUI() {
        RelativeLayout rootLayout = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                (int) (designWidth * scale), (int) (designHeight * scale));
        rootLayout.setLayoutParams(rlp);

        //基类窗口
        BasePopBackground basePopWindow = new BasePopBackground(mActivity, scale, false, false, true, this);
        baseWindowparmsParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (580 * scale));
        basePopWindow.setLayoutParams(baseWindowparmsParams);

        //------------------------第一个组件 标题---------------
        RelativeLayout.LayoutParams titleLinearLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout titleLinearLayout = new LinearLayout(mActivity);
        titleLinearLayout.setLayoutParams(titleLinearLayoutParams);
        titleLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Title row sits 20 design units below the top, above the divider placed at 82.
        titleLinearLayoutParams.topMargin = (int) (20.0f * scale);
        titleLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView titletextView = new TextView(mActivity);
        titletextView.setTextColor(0xffffffff);
        titletextView.setText("账号登录");
        titletextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32.0f * scale);
        titleLinearLayout.addView(titletextView);

        basePopWindow.addView(titleLinearLayout);
        //------------------------第一个组件 标题---------------

        //--------------------第二个组件 title下面的线条----------
        ImageView imageviewline = new ImageView(mActivity);
        RelativeLayout.LayoutParams paramline = new RelativeLayout.LayoutParams(
                (int) (740 * scale),
                (int) (1 * scale));

        // Divider 1 design unit thick, 82 units from the top, just under the title.
        paramline.topMargin = (int) (82 * scale);
        imageviewline.setLayoutParams(paramline);
        imageviewline.setBackgroundResource(MResource.getIdByName(
                mActivity, "drawable", "game_sdk_title_line"));
        basePopWindow.addView(imageviewline);
        //--------------------第二个组件 title下面的线条----------

        //------------------------第3个组件 上下两个输入框---------------
        RelativeLayout.LayoutParams mLinearLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout mLinearLayout = new LinearLayout(mActivity);
        mLinearLayout.setLayoutParams(mLinearLayoutParams);
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Input area starts at 104 design units, below the divider.
        mLinearLayoutParams.topMargin = (int) (104.0f * scale);
        mLinearLayout.setGravity(Gravity.CENTER);


        //所有的参数设置好
        LinearLayout.LayoutParams userParams = new LinearLayout.LayoutParams((int) (680 * scale), (int) (72 * scale));
        LinearLayout linearLayoutTop = new LinearLayout(mActivity);
        linearLayoutTop.setLayoutParams(userParams);
        linearLayoutTop.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutTop.setGravity(Gravity.CENTER);

        //用户账号 图标
        LinearLayout.LayoutParams topImgUserParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        topImgUserParams.leftMargin = (int) (8 * scale);
        ImageView topimg = new ImageView(mActivity);
        topimg.setImageResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_account"));
        topimg.setLayoutParams(topImgUserParams);
        linearLayoutTop.addView(topimg);

        // 用户账号 编辑框
        LinearLayout.LayoutParams edittextparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (72 * scale));
        edittextparams.weight = 1;
        edittextparams.bottomMargin = (int) (0.0f * scale);
        edittextparams.topMargin = (int) (0.0f * scale);
        edittextparams.gravity = Gravity.CENTER;
        editusername.setPadding((int) (6 * scale), 0, 0, 0);
        editusername.setLayoutParams(edittextparams);
        editusername.setHint("邮箱/账号/密码");
        editusername.setHintTextColor(Color.GRAY);
        editusername.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26.0f * scale);
        editusername.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color", "game_sdk_black")));
        editusername.setSingleLine(true);
        editusername.setBackground(null);
        // Length filter caps the username at 20 characters; the password has the same cap below.
        editusername.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        editusername.setGravity(Gravity.CENTER_VERTICAL);
        linearLayoutTop.addView(editusername);

        // 用户账号下拉 按钮
        LinearLayout.LayoutParams editbtnparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        editbtnparams.gravity = Gravity.CENTER_VERTICAL;
        ImageView accountListBtn = new ImageView(mActivity);

        accountListBtn.setPadding((int) (20 * scale), (int) (20 * scale), (int) (20 * scale), (int) (20 * scale));
        accountListBtn.setLayoutParams(editbtnparams);
        linearLayoutTop.addView(accountListBtn);
        accountListBtn.setImageResource(MResource.getIdByName(mActivity,
                "drawable", "game_sdk_accountlist"));
        // Toggles the dropdown by its current visibility.
        accountListBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (linearUserList.getVisibility() == View.VISIBLE) {
                    hideAccountList();
                } else {
                    showAccountList();
                }

            }
        });

        LinearLayout.LayoutParams passwordParams = new LinearLayout.LayoutParams((int) (680 * scale), (int) (72 * scale));
        LinearLayout linearLayoutBottom = new LinearLayout(mActivity);
        linearLayoutBottom.setLayoutParams(passwordParams);
        linearLayoutBottom.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutBottom.setGravity(Gravity.CENTER_VERTICAL);

        //密码 图标
        LinearLayout.LayoutParams passwordimgparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        passwordimgparams.leftMargin = (int) (8 * scale);
        ImageView bottomimg = new ImageView(mActivity);
        bottomimg.setImageResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_password"));
        bottomimg.setLayoutParams(passwordimgparams);
        linearLayoutBottom.addView(bottomimg);

        // 密码 编辑框
        LinearLayout.LayoutParams editpasswordparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (72 * scale));
        editpasswordparams.weight = 1;
        editpasswordparams.bottomMargin = (int) (0.0f * scale);
        editpasswordparams.topMargin = (int) (0.0f * scale);
        editpasswordparams.gravity = Gravity.CENTER;
        editpassword.setPadding((int) (6 * scale), 0, 0, 0);
        editpassword.setLayoutParams(editpasswordparams);
        editpassword.setHint("密码");
        editpassword.setHintTextColor(Color.GRAY);
        editpassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26.0f * scale);
        editpassword.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color", "game_sdk_black")));
        editpassword.setSingleLine(true);
        editpassword.setBackground(null);
        editpassword.setGravity(Gravity.CENTER_VERTICAL);
        editpassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        // Text variation password masks the typed characters.
        editpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        linearLayoutBottom.addView(editpassword);

        //忘记密码 按钮
        LinearLayout.LayoutParams forgetpasswordparams = new LinearLayout.LayoutParams((int) (155 * scale), (int) (49 * scale));
        forgetpasswordparams.rightMargin = (int) (20 * scale);
        forgetpasswordparams.gravity = Gravity.CENTER;
        TextView forgetPassBtn = new TextView(mActivity);
        forgetPassBtn.setLayoutParams(forgetpasswordparams);
        forgetPassBtn.setGravity(Gravity.CENTER);
        forgetPassBtn.setText("忘记密码");
        forgetPassBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26.0f * scale);
        forgetPassBtn.setTextColor(ColorUtil.buildBlue());
        forgetPassBtn.setPadding(0, 0, 0, 0);
        forgetPassBtn.setBackground(ShapeUtil.buildShape(2, ColorUtil.buildBlue(), ColorUtil.buildWhite(), 6));
        linearLayoutBottom.addView(forgetPassBtn);
        // Dismisses the login form and opens the password recovery popup; this class does not show
        // the login form again afterwards.
        forgetPassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                new FindPasswordPopWindow(mActivity);
            }
        });

        //进入游戏
        LinearLayout.LayoutParams entergameparams = new LinearLayout.LayoutParams((int) (680 * scale), (int) (78 * scale));
        entergameparams.bottomMargin = (int) (0.0f * scale);
        entergameparams.topMargin = (int) (30 * scale);
        entergameparams.gravity = Gravity.CENTER;
        Button enterGameBtn = new Button(mActivity);
        enterGameBtn.setLayoutParams(entergameparams);
        enterGameBtn.setText("进入游戏");
        enterGameBtn.setTextColor(0xffffffff);
        enterGameBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32.0f * scale);
        enterGameBtn.setBackground(ShapeUtil.buildShapeSolid(ColorUtil.buildYellow(), 8));
        enterGameBtn.setSingleLine(true);
        enterGameBtn.setGravity(Gravity.CENTER);
        enterGameBtn.setPadding(0, 0, 0, 0);
        enterGameBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A CLOSELOGIN value of 1 blocks login entirely with a toast.
                if (configInfo.getCLOSELOGIN() == 1) {
                    ToastUtil.showShortToast(mActivity, "抱歉,您当前版本不支持登录，请安装最新版或联系客服");
                } else {
                    String username = editusername.getText()
                            .toString();
                    String password = editpassword.getText()
                            .toString();
                    // Both fields must be non-empty before anything is stored or sent.
                    if (username == null || username.equals("")
                            || password == null || password.equals("")) {

                        ToastUtil.showShortToast(mActivity, "账号密码不能为空");

                    } else {

                        // While a request is in flight, taps are ignored. The flag is set after
                        // the request is handed to MarketAPI and cleared by onSuccess or onError.
                        if (!isLoginIng) {
                            SharedPreferences mySharedPreferences = mActivity.getSharedPreferences("abc", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = mySharedPreferences.edit();

                            // Credentials are stored before the request is sent, so they stay
                            // saved even if the server rejects them.
                            editor.putString("u", username);
                            editor.putString("p", password);
                            editor.commit();
                            // The stored login type picks the action name given to
                            // Utils.getJsonInfo: "2" gives "sinalogin", "3" gives "qqlogin", and
                            // anything else gives "login". For example, a user with no stored type
                            // defaults to "1" and sends "login"; the JSON is encoded by
                            // Utils.toEncode and then URL-encoded.
                            String type = mySharedPreferences.getString(editusername.getText().toString() + "_logintype", null);
                            if (type == null) {
                                type = "1";
                            }

                            String params;

                            if (type.equals("2")) {//sina
                                params = URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("sinalogin", mActivity, editusername.getText().toString(), editpassword.getText().toString(), configInfo)));
                            } else if (type.equals("3")) {//qq
                                params = URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("qqlogin", mActivity, editusername.getText().toString(), editpassword.getText().toString(), configInfo)));
                            } else {
                                params = URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("login", mActivity, editusername.getText().toString(), editpassword.getText().toString(), configInfo)));
                            }

                            // The loading dialog is closed by onSuccess or onError when they
                            // handle action 3.
                            ProgressDialogUtil.startLoad(mActivity, "");
                            MarketAPI.checkLogin(mActivity, LoginPopWindow.this, params);
                            isLoginIng = true;
                        }

                    }
                }

            }
        });

        //输入框 整个布局
        LinearLayout.LayoutParams inputBoxParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout inputBox = new LinearLayout(mActivity);
        inputBox.setLayoutParams(inputBoxParams);
        inputBox.setOrientation(LinearLayout.VERTICAL);
        inputBox.setBackground(ShapeUtil.buildShapeSolid(Color.parseColor("#ffffff"), 8));
        inputBox.addView(linearLayoutTop);
        inputBox.addView(ShapeUtil.buildLineView(mActivity));
        inputBox.addView(linearLayoutBottom);

        //输入框 整个布局
        LinearLayout.LayoutParams inputColumnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        inputColumnParams.leftMargin = (int) (30.0f * scale);
        LinearLayout inputColumn = new LinearLayout(mActivity);
        inputColumn.setLayoutParams(inputColumnParams);
        inputColumn.setOrientation(LinearLayout.VERTICAL);
        inputColumn.addView(inputBox);
        inputColumn.addView(enterGameBtn);

        //上面的左右线条 组件
        RelativeLayout.LayoutParams linearlineParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        linearlineParams.topMargin = (int) (86 * scale);
        LinearLayout linearlineLayout = new LinearLayout(mActivity);
        linearlineLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearlineLayout.setLayoutParams(linearlineParams);
        linearlineLayout.setOrientation(LinearLayout.HORIZONTAL);

        // This flag comes from GMcenter.getConfigInfo(), not from the configInfo passed to the
        // constructor. A value of 1 adds the two third-party buttons and pads the one-tap register
        // button.
        final int THIRDSTATUS = GMcenter.getConfigInfo().getTHIRDSTATUS();
        if (THIRDSTATUS == 1) {
            ////////////////////////////////////////////////////////////qq 按钮
            LinearLayout.LayoutParams qqLineParams = new LinearLayout.LayoutParams((int) (60 * scale), (int) (60 * scale));
            qqLineParams.bottomMargin = (int) (0.0f * scale);
            qqLineParams.topMargin = (int) (0.0f * scale);
            qqLineParams.leftMargin = (int) (40 * scale);
            qqLineParams.gravity = Gravity.CENTER;
            ImageView qqbtn = new ImageView(mActivity);
            qqbtn.setLayoutParams(qqLineParams);
            qqbtn.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_qq"));
            qqbtn.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetJavaScriptEnabled")
                @Override
                public void onClick(View v) {
                    // Unless DefaultProductId equals the single product id checked here, the
                    // button only shows a toast. Otherwise it closes the form without a cancel
                    // notice and opens the floating web popup with the "qqlogin" action; both
                    // overlay-permission branches make the same call and differ only in the log
                    // line.
                    if (ClientInfo.DefaultProductId == null || !ClientInfo.DefaultProductId.equals("1151")) {
                        ToastUtil.showShortToast(mActivity, "FaceBook");
                    } else {
                        dismissWithoutCancel();
                        if (!OverlayPermissionCompat.check(mActivity)) {
                            Utils.E("ToolBarWebPopWindow old");
                            ToolBarWebPopWindowFloat.getInstance(mActivity).setParam("qqlogin", new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    Utils.E("PopupWindow Close");
                                }
                            });
                        } else {
                            Utils.E("ToolBarWebPopWindow new");
                            ToolBarWebPopWindowFloat.getInstance(mActivity).setParam("qqlogin", new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    Utils.E("PopupWindow Close");
                                }
                            });
                        }
                    }
                }
            });

            //////////////////////////////////////////sina 按钮
            ImageView sinabtn = new ImageView(mActivity);
            // Reuses the qq button's params object, so both buttons share one size and margin.
            sinabtn.setLayoutParams(qqLineParams);
            sinabtn.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_sina"));
            sinabtn.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetJavaScriptEnabled")
                @Override
                public void onClick(View v) {
                    // Same gate as the qq button, opening the web popup with the "sinalogin"
                    // action instead.
                    if (ClientInfo.DefaultProductId == null || !ClientInfo.DefaultProductId.equals("1151")) {
                        ToastUtil.showShortToast(mActivity, "Google Login");
                    } else {
                        dismissWithoutCancel();
                        if (!OverlayPermissionCompat.check(mActivity)) {
                            Utils.E("ToolBarWebPopWindow old");
                            ToolBarWebPopWindowFloat.getInstance(mActivity).setParam("sinalogin", new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    Utils.E("PopupWindow Close");
                                }
                            });
                        } else {
                            Utils.E("ToolBarWebPopWindow new");
                            ToolBarWebPopWindowFloat.getInstance(mActivity).setParam("sinalogin", new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    Utils.E("PopupWindow Close");
                                }
                            });
                        }
                    }
                }
            });

            linearlineLayout.addView(qqbtn);
            linearlineLayout.addView(sinabtn);
        }
        ///////////////////////退出账号
        LinearLayout.LayoutParams quitAccountBtnParams = new LinearLayout.LayoutParams((int) (40 * scale), (int) (40 * scale));
        quitAccountBtnParams.leftMargin = (int) (20 * scale);
        ImageView quitAccountBtn = new ImageView(mActivity);
        quitAccountBtn.setImageResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_bottom_back"));
        quitAccountBtn.setLayoutParams(quitAccountBtnParams);
        linearlineLayout.addView(quitAccountBtn);

        ///////////////////////注册按钮
        LinearLayout.LayoutParams registerBtnParams = new LinearLayout.LayoutParams((int) (62 * scale), (int) (62 * scale));
        registerBtnParams.leftMargin = (int) (10 * scale);
        ImageView registerBtn = new ImageView(mActivity);
        registerBtn.setImageResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_quick_register"));
        registerBtn.setLayoutParams(registerBtnParams);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A CLOSEREG value of 1 blocks registration. Otherwise the form closes and
                // ISUSEPHONEREGISTER picks the phone registration popup when it is 1, or the plain
                // one otherwise.
                if (configInfo.getCLOSEREG() == 1) {
                    ToastUtil.showShortToast(mActivity, "抱歉,您当前版本不支持注册，请安装最新版或联系客服");
                } else {
                    mPopupWindow.dismiss();
                    if (configInfo.getISUSEPHONEREGISTER() == 1) {
                        new PhoneRegisterPopWindow(mActivity, mLoginListener, configInfo);
                    } else {
                        new RegisterPopWindow(mActivity, mLoginListener, configInfo);
                    }
                }

            }
        });
        linearlineLayout.addView(registerBtn);

        //一键注册按钮 隐藏时候这个layout没被加载进来
        LinearLayout.LayoutParams oneRegisterBtnParams = new LinearLayout.LayoutParams((int) (186 * scale), (int) (62 * scale));
        // The 390-unit left margin pushes this button to the right end of the bottom row.
        oneRegisterBtnParams.leftMargin = (int) (390 * scale);
        final TextView oneRegisterBtn = new TextView(mActivity);
        oneRegisterBtn.setGravity(Gravity.CENTER);
        oneRegisterBtn.setLayoutParams(oneRegisterBtnParams);
        oneRegisterBtn.setText("一键注册");
        oneRegisterBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26.0f * scale);
        oneRegisterBtn.setTextColor(ColorUtil.buildWhite());
        oneRegisterBtn.setBackground(ShapeUtil.buildShapeStroke(2, ColorUtil.buildWhite(), 6));
        if (THIRDSTATUS == 1) {
            oneRegisterBtn.setPadding((int) (40 * scale), 0, 0, 0);
        }
        // The button joins the row only when ISUSEONEREGISTER is 1; its listener is attached
        // either way but is reachable only when it is shown.
        if (configInfo.getISUSEONEREGISTER() == 1) {
            linearlineLayout.addView(oneRegisterBtn);
        }
        oneRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same CLOSEREG gate as the register button, leading to the one-tap registration
                // popup.
                if (configInfo.getCLOSEREG() == 1) {
                    ToastUtil.showShortToast(mActivity, "抱歉,您当前版本不支持注册，请安装最新版或联系客服");
                } else {
                    mPopupWindow.dismiss();
                    new OneRegisterPopWindow(mActivity, mLoginListener, configInfo);
                }
            }
        });


        //输入框 整个布局
        LinearLayout.LayoutParams formParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout formLayout = new LinearLayout(mActivity);
        formLayout.setLayoutParams(formParams);
        formLayout.setOrientation(LinearLayout.VERTICAL);
        formLayout.addView(inputColumn);
        formLayout.addView(linearlineLayout);

        mLinearLayout.addView(formLayout);
        basePopWindow.addView(mLinearLayout);

        //用户列表
        linearUserListParams = new RelativeLayout.LayoutParams(
                (int) (560 * scale), RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The dropdown is 560 design units wide and starts GONE until the list button is pressed.
        linearUserList.setLayoutParams(linearUserListParams);
        linearUserList.setOrientation(LinearLayout.HORIZONTAL);
        linearUserList.setGravity(Gravity.CENTER);
        linearUserList
                .setBackgroundResource(MResource.getIdByName(
                        mActivity, "drawable", "game_sdk_downwindow"));
        linearUserList.setVisibility(View.GONE);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.leftMargin = (int) (15.0f * scale);
        listAccounts.setLayoutParams(layoutParams);
        listAccounts.setCacheColorHint(Color.TRANSPARENT);
        linearUserList.addView(listAccounts);
        listAccounts
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {

                        // Each row is cast to TextView, so the adapter's row views must be
                        // TextViews. The choice goes through mHandle as message 2018 and is
                        // handled on a later looper pass.
                        TextView tv = (TextView) view;
                        CharSequence acc = tv.getText();

                        Message msg = new Message();
                        msg.what = 2018;
                        msg.obj = acc.toString();
                        mHandle.sendMessage(msg);
                    }
                });

        rootLayout.addView(basePopWindow);
        rootLayout.addView(emptyLayout);
        rootLayout.addView(linearUserList);

        // Any touch-down on the form background hides the dropdown. Returning false leaves the
        // event to the views' normal handling, so fields and buttons still respond.
        basePopWindow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (v == editusername) {

                    } else {
                        hideAccountList();
                    }
                }
                return false;
            }
        });

        return rootLayout;
    }

    /**
     * An adapter is created only for a non-empty list, so with no saved accounts the dropdown
     * stays empty.
     */
    private void loadData() {
        if (accounts != null && accounts.size() > 0) {

            AccountListArrayAdapter ada = new AccountListArrayAdapter(
                    mActivity, 26.0f * scale, accounts);

            listAccounts.setAdapter(ada);
        }
    }

    /**
     * Fills the username, then looks up the matching slot to fetch its saved password. With no
     * break in the loop, duplicates resolve to the last match: for accounts [a, b, a], choosing a
     * reads password_2. An unmatched name falls back to slot 0.
     */
    private void dropdownUsernameSelected(String acc) {

        editusername.setText(acc);
        editusername.setSelection(acc.length());

        int position = 0;
        if (acc != "") {
            for (int i = 0; i < accounts.size(); i++) {
                if (accounts.get(i).equals(acc)) {
                    position = i;
                }
            }
        }

        SharedPreferences mySharedPreferences = mActivity
                .getSharedPreferences("abc", Activity.MODE_PRIVATE);
        // Reads the password stored at the found index; a missing key sets null, which leaves the
        // field empty.
        editpassword
                .setText(mySharedPreferences.getString("password_" + position,
                        null));
        hideAccountList();
    }

    /**
     * Builds an authorization request address by inserting the SINA_APPID from the global config
     * as client_id, followed by a fixed code response type and redirect.
     */
    public String createWebViewUrl() {
        String redir_Url = "https://api.weibo.com/oauth2/authorize?" +
                "client_id=" + GMcenter.getConfigInfo().getSINA_APPID() +
                "&response_type=code&redirect_uri=https://api.sdk.example/sdkapi.php?sdkversion=5.3";

        return redir_Url;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public View createMyUi() {
        RelativeLayout webLayout = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams webLayoutParams = new RelativeLayout.LayoutParams(
                (int) (500 * scale), (int) (400 * scale));
        webLayout.setLayoutParams(webLayoutParams);

        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                (int) (100 * scale), (int) (100 * scale));

        progressBar.setLayoutParams(progressParams);

        // The spinner margins mix the unscaled design size with scaled offsets. At scale 1: left
        // is (740 - 100) / 2 = 320, and top is 80 + (530 - 180) / 2 = 255.
        progressParams.leftMargin = (designWidth - (int) (100 * scale)) / 2;
        progressParams.topMargin = (int) (80 * scale) + (designHeight - (int) (180 * scale)) / 2;

        RelativeLayout.LayoutParams downloadParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (10 * scale));

        downloadProgressBar.setLayoutParams(downloadParams);
        downloadParams.topMargin = (int) (1.0f * scale);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new DialogWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(createWebViewUrl());
        webView.setLayoutParams(new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);

        // This second client assignment replaces the first one with a new instance of the same
        // class.
        webView.setWebViewClient(new DialogWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                updateProgress(newProgress);
            }
        });

        webLayout.addView(webView);
        webLayout.addView(progressBar);
        webLayout.addView(downloadProgressBar);


        return webLayout;
    }

    /**
     * Page callbacks for the authorization WebView, reporting load start to the progress views and
     * replacing failed pages.
     */
    private class DialogWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On a load error, the page is replaced by a short plain HTML message.
            view.loadData("Page not found !", "text/html", "UTF-8");
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError e) {
            // On a certificate error, a dialog is shown whose only button cancels the request
            // through the handler.
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginPopWindow.this.mActivity);
            builder.setMessage("notification_error_ssl_cert_invalid");
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onLoadResource(WebView view, String url) {

            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every page start shows both progress views and resets the bar's maximum to 100.
            super.onPageStarted(view, url, favicon);
            showProgress();

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * Parses the reply and, when code is 1, saves the session, sets the uid and the check flags in
     * GMcenter, and posts message 1. Keys are read in order, and a missing required key throws and
     * stops the reads. For example, with no "ischeck", code and sessionid are kept but ischeck,
     * isshiming and uid stay 0, and appNews and downUrl keep their earlier values.
     */
    private void getSessionId(String jsonString) {
        int code = 0;
        String sessionid = null;
        int ischeck = 0;
        int isshiming = 0;
        int uid = 0;

        try {
            JSONObject object = new JSONObject(jsonString);
            code = object.getInt("code");
            sessionid = object.getString("sessionid");
            ischeck = object.getInt("ischeck");
            isshiming = object.getInt("isshiming");
            appNews = object.optString("appNews");
            downUrl = object.optString("downUrl");
            uid = object.getInt("uid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only code 1 continues; since msg.what is set from code, the message always reaches case
        // 1 of mHandle.
        if (code == 1) {

            SharedPreferences mySharedPreferences = mActivity
                    .getSharedPreferences("abc", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            // Stored under "sessionid" in "abc"; a rejected login later removes this key again.
            editor.putString("sessionid", sessionid);
            editor.commit();
            // GMcenter 的 getSid/checkLogin/logout 从它自己的存储读取会话与账号
            mActivity.getSharedPreferences("", Activity.MODE_PRIVATE).edit().putString("sessionid", sessionid)
                    .putString("", mySharedPreferences.getString("u", null)).commit();
            // Pushes the uid and the verification flags into the shared GMcenter state for use
            // after login.
            GMcenter.getInstance(mActivity).setUid(uid);

            GMcenter.getConfigInfo().setISCHECK(ischeck);
            GMcenter.getConfigInfo().setISSHIMING(isshiming);

            Message msg = new Message();
            msg.what = code;
            // The stored username travels as msg.obj, although case 1 reads the name from
            // mUsername and the preferences instead.
            msg.obj = mySharedPreferences.getString("u", null);
            mHandle.sendMessage(msg);
        }
    }

    /**
     * Hides the dropdown only if it is visible.
     */
    private void hideAccountList() {
        if (linearUserList.getVisibility() == View.VISIBLE) {
            linearUserList.setVisibility(View.GONE);
        }
    }

    /**
     * Places the dropdown under the username field. It takes the field's window coordinates, adds
     * its height and subtracts 8 scaled units of overlap. For example, a field at (40, 200) with
     * height 72 at scale 1 gives margins left 40 and top 264. The margins are changed on the
     * attached params, and the visibility change triggers the layout pass that applies them.
     */
    private void showAccountList() {
        int[] pointer = new int[2];
        editusername.getLocationInWindow(pointer);
        Utils.E("showAccountList" + pointer.toString());
        //获取控件位置坐标  在其下方
        pointer[1] = pointer[1] + editusername.getHeight() - (int) (8.0f * scale);
        linearUserListParams.leftMargin = pointer[0];
        linearUserListParams.topMargin = pointer[1];
        linearUserList.setVisibility(View.VISIBLE);
    }

    /**
     * Same position math as showAccountList, but without changing visibility.
     */
    private void reLocalUserlist() {
        int[] pointer = new int[2];
        editusername.getLocationInWindow(pointer);

        //获取控件位置坐标  在其下方
        pointer[1] = pointer[1] + editusername.getHeight() - (int) (8.0f * scale);
        linearUserListParams.leftMargin = pointer[0];
        linearUserListParams.topMargin = pointer[1];
    }

    @Override
    public void backbuttonclick() {

    }

    @Override
    public void closewindow() {
        GMcenter.getInstance(mActivity).getLoginListener().logcancelSuccessed("1");
        mPopupWindow.dismiss();
    }

    /**
     * Closes the form without any cancel notice, for use before another popup takes over.
     */
    public void dismissWithoutCancel() {
        mPopupWindow.dismiss();
    }

    // 显示进度条
    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        downloadProgressBar.setMax(100);
        downloadProgressBar.setVisibility(View.VISIBLE);
    }

    private void updateProgress(int progress) {
        downloadProgressBar.setProgress(progress);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        downloadProgressBar.setVisibility(View.GONE);
    }

    /**
     * Clears the window reference so the next createPopWindow builds a new view tree.
     */
    public void finish() {
        mPopupWindow = null;
    }

    @Override
    public void onSuccess(int actionId, Object result) {
        if (actionId == 3) {
            isLoginIng = false;
            ProgressDialogUtil.stopLoad();
            if (result != null && result.toString().length() > 0) {
                try {
                    if (result.toString().equals("网络连接失败")) {
                        ToastUtil.showShortToast(mActivity, "网络连接失败");
                    } else {
                        String jsonString = Utils.jsonDecoder(result.toString());
                        JSONObject jsonobj = new JSONObject(jsonString);
                        int code = jsonobj.getInt("code");
                        if (code == 1) {//登录成功
                            getSessionId(jsonString);
                        } else { //账号或者密码错误
                            Message msg = new Message();
                            msg.what = ErrorPwdOrName;
                            mHandle.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onError(int actionId, int errorCode) {
        if (actionId == 3) {
            isLoginIng = false;
            ProgressDialogUtil.stopLoad();
        }
    }

}
