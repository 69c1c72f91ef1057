/*
 * Hosts SDK web pages and the Weibo and QQ authorization pages in a full-screen PopupWindow. The
 * window has a title bar, a back arrow, a return-to-game button and two progress bars. getInstance
 * stores the context and builds a new object on every call. Each setParam overload records the act
 * string (and the payment fields), rebuilds the WebView and its layout, sets the title and shows
 * the window, with the URL built by createWebViewUrl. The WebViewClient scans each navigated URL
 * for payment, logout, download and OAuth markers and turns them into mHandler messages or
 * MarketAPI requests. OAuth replies return through onSuccess by request id 17, 31 or 32. They end
 * in requestThirdAuthLogin or requestQQAuthLogin, which store the session and call checkLogin.
 */
package com.galdarel.sdk.window;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarel.sdk.PayActivity;
import com.galdarel.sdk.center.GMcenter;
import com.galdarel.sdk.center.MResource;
import com.galdarel.sdk.listener.ShowListener;
import com.galdarel.sdk.util.ApiAsyncTask;
import com.galdarel.sdk.util.DownloadFile;
import com.galdarel.sdk.util.MarketAPI;
import com.galdarel.sdk.util.ScreenInfo;
import com.galdarel.sdk.util.ToastUtil;
import com.galdarel.sdk.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolBarWebPopWindowFloat implements
        ApiAsyncTask.ApiRequestListener, ShowListener {
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Static, so shared by every instance. getInstance overwrites mContext, and the constructor
     * sets mActivity from GMcenter.
     */
    private static Context mContext;
    private static Context mActivity;
    /**
     * Chooses both the URL in createWebViewUrl and the title in setTitle. An act value that is not
     * listed leaves the URL at the base address and the title unchanged.
     */
    private String act;
    /**
     * This field and the six below are filled only by the payment setParam overloads and are used
     * only when act is "pay".
     */
    private int isuse;
    private float money;
    private String productname;
    private String serverId;
    private String charId;
    private String cporderid;
    private String callbackInfo;
    private TextView textTitle;
    private ImageView imageView;
    private Button backgame;
    private GMcenter gMcenter;

    private float scale;
    private int designWidth;
    private int designHeight;

    private WebView webView;
    private ProgressBar progressBar, downloadProgressBar;
    /**
     * Created on the first getDialog call and reused afterwards.
     */
    private Dialog dialog = null;
    private View windowView = null;
    private PopupWindow mPopupWindow = null;
    private String payInfo = "";

    private static ToolBarWebPopWindowFloat instance;
    /**
     * Loaded in place of the page when onReceivedError fires.
     */
    private final String errorHtml = "Page not found !";

    /**
     * QQ access token kept from the token reply (31) until the openid reply (32), where it is
     * passed on with the openid.
     */
    private String access_token;

    /**
     * Re-read from the "abc" preferences on every createWebViewUrl call.
     */
    private String sessionid;

    /**
     * Looks up GMcenter for mContext, so getInstance must set mContext first. All views are
     * created on the activity GMcenter returns. initUI runs last because it needs scale and the
     * screen size.
     */
    private ToolBarWebPopWindowFloat() {

        gMcenter = GMcenter.getCenter(mContext);
        if (gMcenter == null)
            GMcenter.SystemExit();
        Utils.E("ToolBarWebPopWindowFloat");
        mActivity = gMcenter.getActivity();
        textTitle = new TextView(mActivity);
        parent = new TextView(mActivity);
        imageView = new ImageView(mActivity);
        backgame = new Button(mActivity);

        scale = ScreenInfo.getScale(mActivity);
        designWidth = ScreenInfo.getScreenWidth(mActivity);
        designHeight = ScreenInfo.getScreenHeight(mActivity);
        webView = new WebView(mActivity);
        progressBar = new ProgressBar(mActivity);
        downloadProgressBar = new ProgressBar(mActivity, null,
                android.R.attr.progressBarStyleHorizontal);

        windowView = initUI();
    }

    /**
     * Not a cached singleton: each call overwrites the static context and instance with a newly
     * built object.
     */
    public static ToolBarWebPopWindowFloat getInstance(Context context) {
        Utils.E(context.toString());
        mContext = context;
        instance = new ToolBarWebPopWindowFloat();
        return instance;
    }

    /**
     * Set when createPopWindow shows the window. goback and dodismiss clear it, so onShow does not
     * reopen a window that was closed.
     */
    private boolean canShow = true;
    /**
     * Attached to the PopupWindow in createPopWindow and also called directly by goback.
     */
    private PopupWindow.OnDismissListener onDismissListener;

    /**
     * Overload with a dismiss listener and no payment data. The listener is stored before
     * showWindow because createPopWindow attaches it to the window.
     */
    public void setParam(String act, PopupWindow.OnDismissListener onDismissListener) {
        this.act = act;
        if (mPopupWindow != null)
            mPopupWindow.dismiss();
        this.onDismissListener = onDismissListener;
        refreshWebView();
        setTitle(this.act);
        showWindow();
    }

    /**
     * Gives the new page a fresh WebView and root view. initUI reuses the title, icon, button and
     * progress views, detaching them from the old tree first.
     */
    public void refreshWebView() {
        webView = new WebView(mActivity);
        windowView = initUI();
    }

    /**
     * Payment overload without a listener; whichever onDismissListener was set earlier stays in
     * place.
     */
    public void setParam(String act, int isuse, float money,
                         String productname, String serverId, String charId, String cporderid,
                         String callbackInfo) {
        this.act = act;
        this.isuse = isuse;
        this.money = money;
        this.productname = productname;
        this.serverId = serverId;
        this.charId = charId;
        this.cporderid = cporderid;
        this.callbackInfo = callbackInfo;
        if (mPopupWindow != null)
            mPopupWindow.dismiss();
        refreshWebView();
        setTitle(this.act);
        showWindow();
    }

    /**
     * Payment overload with a listener. It does not dismiss first itself, but showWindow dismisses
     * any open window before showing again.
     */
    public void setParam(String act, int isuse, float money,
                         String productname, String serverId, String charId, String cporderid,
                         String callbackInfo, PopupWindow.OnDismissListener onDismissListener) {
        this.act = act;
        this.isuse = isuse;
        this.money = money;
        this.productname = productname;
        this.serverId = serverId;
        this.charId = charId;
        this.cporderid = cporderid;
        this.callbackInfo = callbackInfo;
        this.onDismissListener = onDismissListener;
        refreshWebView();
        setTitle(this.act);
        showWindow();
    }

    /**
     * Message codes sent to mHandler through showToastTips or sendEmptyMessage; handleMessage
     * switches on them.
     */
    final int pribetraWx = 1001;
    final int pribetra = 1002;
    final int thirdAuthLogin = 2001;
    final int qqAuthLogin = 2002;
    final int pribetraZfbWap = 3001;
    final int paySuccess = 4001;
    final int payFailure = 4002;
    final int alipayWap = 5001;
    final int alipay = 5002;
    final int zfwxWap18 = 5003;
    final int shengpPayWAp = 6001;
    final int shengPay = 6002;
    final int dismiss = 7001;
    final int paySusecced = 8001;
    final int payFailed = 8002;
    final int LogOut = 9001;
    /**
     * Each guard allows one request of its kind at a time: the Weibo token, the QQ token, the QQ
     * openid. Each is set when its request is sent and cleared in onSuccess. The two QQ guards are
     * also cleared in onError.
     */
    private boolean oauthWb;
    private boolean oauthQQ;
    private boolean accessTokenQQ;

    /**
     * Created with the no-argument constructor, so it uses the Looper of the thread that builds
     * this object. WebView and network callbacks post here, so window and login work runs on that
     * thread.
     */
    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int whatMsg = msg.what;
            switch (whatMsg) {
                case dismiss:
                    dodismiss();
                    break;

                case LogOut:
                    gMcenter.logout();
                    dodismiss();
                    break;
                case thirdAuthLogin:
                    // msg.obj is the two-element list built by showToastTips: the uid or openid
                    // first, then the access token.
                    requestThirdAuthLogin(((List<String>) msg.obj).get(0), ((List<String>) msg.obj).get(1));
                    break;
                case qqAuthLogin:
                    requestQQAuthLogin(((List<String>) msg.obj).get(0), ((List<String>) msg.obj).get(1));
                    break;
                // Sends "1" and the order id taken from the callback URL to the pay listener.
                // payFailure sends "-1" and an empty string.
                case paySuccess:
                    if (GMcenter.getPayListener() != null)
                        GMcenter.getPayListener().paySuccessed("1", ((List<String>) msg.obj).get(0));
                    break;
                case payFailure:
                    if (GMcenter.getPayListener() != null)
                        GMcenter.getPayListener().paySuccessed("-1", "");
                    break;
                default:
                    break;
            }
        }

    };
    private TextView parent;

    /**
     * Posts whatMsg to mHandler with obj set to the list [uid, access_token]. Null entries are
     * kept, and the handlers read index 0 and 1.
     */
    protected void showToastTips(int whatMsg, String uid, String access_token) {
        Message msg = mHandler.obtainMessage();
        msg.what = whatMsg;
        List<String> list = new ArrayList<String>();
        list.add(uid);
        list.add(access_token);
        msg.obj = list;
        mHandler.sendMessage(msg);

    }

    /**
     * Order matters: the window must exist before refreshView resizes the WebView and before the
     * page starts loading. Any exception is only logged, so a failure leaves no window on screen.
     */
    private void showWindow() {
        try {
            if (mPopupWindow != null)
                mPopupWindow.dismiss();
            createPopWindow(parent);
            refreshView();
            webView.loadUrl(createWebViewUrl());
        } catch (Exception e) {
            Utils.E("ToolBarWebPopWindowFloat Error:" + e.toString());
        }
    }

    /**
     * Re-reads the screen size so that a size change since construction is applied. The WebView
     * height leaves 80 scaled units for the title area. Example: a screen 1920 high at scale 1.5
     * gives 1920 - 120 = 1800.
     */
    private void refreshView() {
        designHeight = ScreenInfo.getScreenHeight(mActivity);
        designWidth = ScreenInfo.getScreenWidth(mActivity);
        LinearLayout.LayoutParams turnWebLayoutPa = new LinearLayout.LayoutParams(
                designWidth, (designHeight - (int) (80 * scale)));
        webView.setLayoutParams(turnWebLayoutPa);
    }

    /**
     * Starts from the SDK API base address with its version parameter. For the SDK pages it
     * appends ac, sessionid, appid and coopid. The sinalogin and qqlogin branches replace the URL
     * with the provider's authorize URL, whose redirect points back at the SDK API. The bbs branch
     * finally overwrites everything with a fixed portal address.
     */
    private String createWebViewUrl() {
        SharedPreferences preferences = mContext.getSharedPreferences("abc",
                Context.MODE_PRIVATE);
        sessionid = preferences.getString("sessionid", null);
        String url = null;
        url = "https://api.sdk.example/sdkapi.php?sdkversion=5.3";
        if (act.equals("moreapp")) {
            url += "&ac=moreapp";
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.3";

        } else if (act.equals("payorder")) {
            url += "&ac=paylog";
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.3";
        } else if (act.equals("pack")) {
            url += "&ac=pack";
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.3";
        } else if (act.equals("manage")) {
            url += "&ac=manage";
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.3";
        } else if (act.equals("bbs")) {
            url += "&ac=bbs";
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.3";
            url = "http://fb.portal.example/tool/index.htm";
        } else if (act.equals("sinalogin")) {
            url = "https://api.weibo.com/oauth2/authorize?client_id=" + GMcenter.getConfigInfo().getSINA_APPID()
                    + "&response_type=code&redirect_uri=https://api.sdk.example/sdkapi.php?sdkversion=5.3";
        } else if (act.equals("qqlogin")) {
            // The redirect address is URL-encoded so that it travels as a single query parameter
            // of the authorize URL.
            url = "https://graph.qq.com/oauth2.0/authorize?client_id=" + GMcenter.getConfigInfo().getQQ_APPID()
                    + "&response_type=code&redirect_uri="
                    + URLEncoder.encode("https://api.sdk.example/sdkapi.php?sdkversion=5.3?ac=qqlogin") + "&state=1";
        } else if (act.equals("pay")) {
            // Only this branch encodes its values. Example: money 6.0 is appended as money=6.0
            // because the float is concatenated directly, while the string fields go through
            // URLEncoder.encode.
            url += "&ac=pay&sessionid=" + sessionid + "&appid=" + GMcenter.getConfigInfo().getAPPID()
                    + "&coopid=" + GMcenter.getConfigInfo().getCOOPID() + "&isuse=" + isuse + "&money=" + money
                    + "&productname=" + URLEncoder.encode(productname) + "&serverid=" + URLEncoder.encode(serverId)
                    + "&charid=" + URLEncoder.encode(charId) + "&cporderid=" + URLEncoder.encode(cporderid)
                    + "&callbackinfo=" + URLEncoder.encode(callbackInfo);
        }
        Utils.E(url);
        return url;
    }

    /**
     * Creates the PopupWindow once, at the size read at that moment, and afterwards only swaps its
     * content, so a reused window keeps its first size. Focusable with input method mode NEEDED,
     * so the WebView can receive typing. The dismiss listener is attached again each time, so the
     * latest setParam listener applies.
     */
    private void createPopWindow(TextView anchor) {

        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(windowView, designWidth,
                    designHeight);
        } else {
            mPopupWindow.setContentView(windowView);
        }
        mPopupWindow.setFocusable(true);

        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.update();
        mPopupWindow.setOnDismissListener(this.onDismissListener);

        mPopupWindow.showAtLocation(windowView, Gravity.CENTER, 0, 0);
        canShow = true;
    }

    /**
     * Maps act to a title. textTitle is reused across rebuilds, so an unknown act keeps the
     * previous title.
     */
    private void setTitle(String act) {
        if (act.equals("moreapp")) {
            textTitle.setText("更多");
        } else if (act.equals("payorder")) {
            textTitle.setText("充值查询");
        } else if (act.equals("bbs")) {
            textTitle.setText("游戏专区");
        } else if (act.equals("pack")) {
            textTitle.setText("游戏礼包");
        } else if (act.equals("manage")) {
            textTitle.setText("我的");
        } else if (act.equals("sinalogin")) {
            textTitle.setText("微博登录");
        } else if (act.equals("qqlogin")) {
            textTitle.setText("QQ登录");
        } else if (act.equals("pay")) {
            textTitle.setText("充值");
        }
    }

    /**
     * Builds a RelativeLayout with the title bar at the top, the WebView container pushed down 80
     * scaled units, and both progress bars on top. The reused views are detached from any previous
     * parent before they are added, because a view can have only one parent and this method runs
     * again on every refresh.
     */
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private View initUI() {

        RelativeLayout rootLayout = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootParams);

        // 标题
        LinearLayout.LayoutParams relativeLayoutPa = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (100 * scale));
        LinearLayout linearLayout = new LinearLayout(mActivity);
        linearLayout.setBackgroundColor(Color.parseColor("#0086ff"));
        linearLayout.setLayoutParams(relativeLayoutPa);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.LEFT);

        // 返回按钮
        LinearLayout.LayoutParams imageLinearPa = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout imageLayout = new LinearLayout(mActivity);
        imageLayout.setLayoutParams(imageLinearPa);

        LinearLayout.LayoutParams imagePa = new LinearLayout.LayoutParams(
                (int) (24 * scale), (int) (35 * scale));
        // 边距
        imagePa.topMargin = (int) (20 * scale);
        imagePa.leftMargin = (int) (40 * scale);
        imagePa.bottomMargin = (int) (20 * scale);
        imagePa.rightMargin = (int) (20 * scale);
        imageView.setLayoutParams(imagePa);
        imageView.setBackgroundResource(MResource.getIdByName(
                mActivity, "drawable", "game_sdk_bt_back"));
        // The listener is on the wrapper layout, so the icon together with its margins forms the
        // touch target for going back.
        imageLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goback();
            }
        });
        // Detached first because a previous initUI call may have left imageView in an older
        // wrapper.
        Utils.removeParentView(imageView);
        imageLayout.addView(imageView);

        linearLayout.addView(imageLayout);

        // 回到游戏按钮
        LinearLayout.LayoutParams backgame_Pa = new LinearLayout.LayoutParams(
                (int) (100 * scale), (int) (40 * scale));
        backgame_Pa.rightMargin = (int) (20 * scale);
        backgame.setLayoutParams(backgame_Pa);
        backgame.setTextColor(Color.parseColor("#0086ff"));
        backgame.setText("");
        backgame.setBackgroundResource(MResource.getIdByName(
                mActivity, "drawable", "game_sdk_hdyx"));
        backgame.setGravity(Gravity.CENTER);
        backgame.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * scale);
        backgame.setRight((int) (10 * scale));
        backgame.getPaint().setFakeBoldText(false);
        backgame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Goes through mHandler, where the dismiss case calls dodismiss.
                showToastTips(dismiss, "", "");
            }
        });

        // Weight 1 lets the title take the width left between the back icon and the return button.
        LinearLayout.LayoutParams titleLayoutPa = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        textTitle.setLayoutParams(titleLayoutPa);

        textTitle.setTextColor(Color.WHITE);
        textTitle.setPadding(0, (int) (15 * scale), 0, 0);
        textTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        textTitle.getPaint().setFakeBoldText(true);
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35 * scale);

        // imageLayout was already added above. Removing and adding it again, followed by the title
        // and the button, fixes the order to icon, title, button.
        Utils.removeParentView(imageLayout);
        Utils.removeParentView(textTitle);
        Utils.removeParentView(backgame);
        linearLayout.addView(imageLayout);
        linearLayout.addView(textTitle);
        linearLayout.addView(backgame);

        // 进度条
        final RelativeLayout.LayoutParams progressDialogPa = new RelativeLayout.LayoutParams(
                (int) (100 * scale), (int) (100 * scale));
        progressBar.setLayoutParams(progressDialogPa);
        // Centres the spinner: the left margin is (width - 100s) / 2 and the top margin is 80s
        // plus half of (height - 180s). Example: 1080 by 1920 at scale 1.5 gives left (1080 - 150)
        // / 2 = 465 and top 120 + (1920 - 270) / 2 = 945. The margins are set after
        // setLayoutParams on the same params object, so they still apply.
        progressDialogPa.leftMargin = (designWidth - (int) (100 * scale)) / 2;
        progressDialogPa.topMargin = (int) (80 * scale)
                + (designHeight - (int) (180 * scale)) / 2;
        RelativeLayout.LayoutParams downLayoutPa = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (10 * scale));
        downloadProgressBar.setLayoutParams(downLayoutPa);
        // A thin strip 10 scaled units tall, placed 65 scaled units from the top, near the bottom
        // of the title bar.
        downLayoutPa.topMargin = (int) (65 * scale);

        RelativeLayout.LayoutParams turnWebLayoutPa = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout webLinear = new LinearLayout(mActivity);
        webLinear.setLayoutParams(turnWebLayoutPa);

        turnWebLayoutPa.topMargin = (int) (80 * scale);

        webLinear.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams webLayoutPa = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, designHeight
                - (int) (80 * scale));
        webView.setLayoutParams(webLayoutPa);
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAllowFileAccess(true);
        // Wide viewport together with overview mode fits pages to the WebView width.
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webSetting.setSupportZoom(true);
        // Returning true consumes long presses, so the WebView's default long-press handling does
        // not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return true;
            }
        });
        // Changes focus flags during drags and on release. Returning false lets the WebView still
        // handle the touch normally.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        v.setFocusable(false);
                        v.setFocusableInTouchMode(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setFocusable(false);
                        v.setFocusableInTouchMode(true);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // 设置Web视图
        webView.setWebViewClient(new WebViewClient() {
            // Returns true for every URL, so the WebView never navigates on its own. Marker URLs
            // are sent to mHandler or MarketAPI, and only plain URLs are loaded explicitly below.
            // The marker checks are separate ifs, so one URL can post several messages.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                int alipayIndex = url.indexOf("quickpay_alipay");
                int shengpayIndex = url.indexOf("quickpay_shengpay");
                int pribetraWxIndex = url.indexOf("quickpay_heepaywx");
                int pribetraZfbIndex = url.indexOf("quickpay_heepayzfb");
                int zfwx18Index = url.indexOf("http://quickpay_18zfwx:");
                if (pribetraWxIndex != -1) {
                    showToastTips(pribetraWx, url, null);
                }
                if (pribetraZfbIndex != -1) {
                    showToastTips(pribetraZfbWap, url, null);
                }
                if (shengpayIndex != -1) {
                    showToastTips(shengpPayWAp, url, null);
                }
                if (alipayIndex != -1) {
                    showToastTips(alipayWap, url, null);
                }
                if (url.indexOf("op=logout") != -1) {
                    showToastTips(LogOut, url, null);
                }
                if (zfwx18Index != -1) {
                    showToastTips(zfwxWap18, url, null);
                }
                // 支付回调
                if (url.indexOf("zfb_callback-cporderid") != -1 && alipayIndex == -1
                        && shengpayIndex == -1 && url.indexOf("wapcashier_pure_login") == -1) {
                    // Reached only for URLs with the callback marker and no payment or cashier
                    // marker. Example:
                    // "...zfb_callback-cporderid-A12&out_trade_no=9&result=success" gives order id
                    // A12. A callback URL without success that begins with the SDK API base
                    // address is reported as a failure.
                    if (url.indexOf("result=success") != -1) {
                        String orderId = url.split("zfb_callback-cporderid-")[1]
                                .split("&out_trade_no=")[0];
                        showToastTips(paySuccess, orderId, null);
                    } else if (url.indexOf("https://api.sdk.example/sdkapi.php?sdkversion=5.3") == 0) {
                        showToastTips(payFailure, null, null);
                    }
                }

                // Any URL containing ".apk" is handed to DownloadFile instead of being loaded. A
                // result of -1 shows the failure toast.
                if (url.indexOf(".apk") != -1) {
                    showProgress();
                    DownloadFile downloadFile = DownloadFile
                            .getInstance(mContext);
                    downloadFile
                            .setOnDownloadListener(new DownloadFile.OnDownloadListener() {
                                @Override
                                public void onComplete() {
                                    hideProgress();
                                }

                                @Override
                                public void onProgress(int process) {
                                    updateProgress(process);
                                }

                            });
                    long result = downloadFile.download(url);
                    if (result == -1) {
                        ToastUtil.showShortToast(mContext, "下载失败");
                    } else {
                        // The file name is the text from the last slash to the first ".apk".
                        // Example: ".../files/game.apk" gives "game.apk".
                        int start = url.lastIndexOf("/") + 1;
                        int end = url.indexOf(".apk");
                        String filename = url.substring(start, end) + ".apk";
                        ToastUtil.showShortToast(mContext, "开始下载 " + filename);
                    }
                    hideProgress();
                } else if (url.indexOf("code=") != -1) {// qq授权登录
                    String code = url;
                    int start = code.indexOf("code=") + 5;
                    int end = code.indexOf("state=");
                    if (end != -1) {
                        code = code.substring(start, end);
                        if (!oauthQQ) {
                            try {
                                MarketAPI.oauthQQ(mContext, ToolBarWebPopWindowFloat.this, URLEncoder.encode(GMcenter.getConfigInfo()
                                        .getQQ_APPID(), "UTF-8"), GMcenter.getConfigInfo()
                                        .getQQ_APPSECRET(), "authorization_code", URLEncoder
                                        .encode("https://api.sdk.example/sdkapi.php?sdkversion=5.3?ac=qqlogin", "UTF-8"),
                                        code);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // Set after the call, so a second sighting of the same redirect, here
                            // or in onLoadResource, does not send another exchange until onSuccess
                            // or onError clears it.
                            oauthQQ = true;
                        }
                    } else {// 新浪授权登录
                        if (!oauthWb) {
                            int s = url.indexOf("code=") + 5;
                            String code2;
                            try {
                                code2 = url.substring(s);
                                MarketAPI.oauthWb(mContext,
                                        ToolBarWebPopWindowFloat.this, URLEncoder.encode(GMcenter
                                                .getConfigInfo().getSINA_APPID(), "UTF-8"),
                                        URLEncoder.encode(GMcenter.getConfigInfo()
                                                .getSINA_APPSECRET(), "UTF-8"), URLEncoder
                                                .encode("authorization_code",
                                                        "UTF-8"), "https://api.sdk.example/sdkapi.php?sdkversion=5.3",
                                        URLEncoder.encode(code2, "UTF-8"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            oauthWb = true;
                        }
                    }
                }
                else if (alipayIndex == -1 && shengpayIndex == -1 && pribetraWxIndex == -1
                        && pribetraZfbIndex == -1 && zfwx18Index == -1) {
                    // Any other URL without a payment marker is loaded in this WebView. URLs with
                    // a payment marker are left to the handler message posted above.
                    view.loadUrl(url);
                }
                return true;
            }

            // Shows a network toast and replaces the page with the errorHtml text.
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                ToastUtil.showShortToast(mContext, "网络不通,请检查你的网络！");
                view.loadData(errorHtml, "text/html", "UTF-8");
            }

            // Shows an alert whose cancel button calls handler.cancel(), which aborts loading the
            // page. The message and button texts are literal strings.
            @Override
            public void onReceivedSslError(WebView view,
                                           final SslErrorHandler handler, SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

                builder.setMessage("notification_error_ssl_cert_invalid");
                builder.setNegativeButton("cancel",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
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

            // Repeats the QQ part of the code= check for sub-resource loads, so a redirect that
            // never passes through shouldOverrideUrlLoading still starts the token exchange.
            // oauthQQ limits it to one request.
            @Override
            public void onLoadResource(WebView view, String url) {
                if (url.indexOf("code=") != -1) {// qq授权登录
                    String code = url;
                    int start = code.indexOf("code=") + 5;
                    int end = code.indexOf("state=");
                    if (end != -1) {
                        code = code.substring(start, end);
                        if (!oauthQQ) {
                            try {
                                MarketAPI.oauthQQ(mContext, ToolBarWebPopWindowFloat.this, URLEncoder.encode(GMcenter.getConfigInfo()
                                        .getQQ_APPID(), "UTF-8"), GMcenter.getConfigInfo()
                                        .getQQ_APPSECRET(), URLEncoder.encode("authorization_code", "UTF-8"),
                                        URLEncoder.encode("https://api.sdk.example/sdkapi.php?sdkversion=5.3?ac=qqlogin", "UTF-8"),
                                        code);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            oauthQQ = true;
                        }
                    } else {
                        super.onLoadResource(view, url);
                    }
                } else {
                    super.onLoadResource(view, url);
                }

            }

            // The spinner and the bar are shown at every page start and hidden at every page
            // finish.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showProgress();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgress();
                super.onPageFinished(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url,
                                               boolean isReload) {

                super.doUpdateVisitedHistory(view, url, isReload);
                // needClearHistory starts true and is never set back, so only the first history
                // update on this instance clears the back stack. goback then closes the window
                // instead of returning to earlier pages.
                if (needClearHistory) {
                    needClearHistory = false;
                    webView.clearHistory();
                }
            }

        });

        // 更新加载进度
        webView.setWebChromeClient(new WebChromeClient() {

            // Page progress runs from 0 to 100, matching the max that showProgress sets on the
            // bar.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                updateProgress(newProgress);
            }
        });


        // Every piece is detached before being added, since the same views may still belong to an
        // earlier root layout.
        Utils.removeParentView(webView);
        Utils.removeParentView(linearLayout);
        Utils.removeParentView(webLinear);
        Utils.removeParentView(progressBar);
        Utils.removeParentView(downloadProgressBar);
        webLinear.addView(webView);
        rootLayout.addView(linearLayout);
        rootLayout.addView(webLinear);
        rootLayout.addView(progressBar);
        rootLayout.addView(downloadProgressBar);

        return rootLayout;
    }

    private boolean needClearHistory = true;

    /**
     * Handles the three OAuth replies. 31 is the QQ token response, parsed as a query string. 32
     * is the QQ openid response, wrapped in callback(...). 17 is the Weibo token JSON. Each clears
     * its guard first so a later login can send again. Success ends in showToastTips, which
     * reaches requestQQAuthLogin or requestThirdAuthLogin on the handler thread.
     */
    @Override
    public void onSuccess(int reqId, Object data) {
        switch (reqId) {
            case 31: // QQ token
                oauthQQ = false;
                String qq_token = "";
                if (data != null && data.toString().length() > 0) {
                    try {
                        qq_token = data.toString();
                        if (qq_token != null) {
                            int indexAccessToken = qq_token.indexOf("access_token");
                            int indexExpiresIn = qq_token.indexOf("&expires_in=");
                            int indexRefreshToken = qq_token.indexOf("&refresh_token=");
                            if (indexAccessToken != -1) {
                                // Example: "access_token=T&expires_in=3600&refresh_token=R" gives
                                // T from 13 characters past "access_token" (past "access_token=")
                                // up to "&expires_in=". The expiry runs from 12 characters past
                                // that marker up to "&refresh_token=". A missing marker makes
                                // substring throw, and the catch turns that into a payFailed
                                // message.
                                access_token = qq_token.substring(indexAccessToken + 13, indexExpiresIn);
                                String expires_in = qq_token.substring(indexExpiresIn + 12, indexRefreshToken);
                                // Exchanges the token for the openid; the reply returns as request
                                // id 32 and uses the access_token field kept here.
                                if (!accessTokenQQ) {
                                    MarketAPI.accessTokenQQ(mContext,
                                            this, access_token);
                                    accessTokenQQ = true;
                                }

                                String openId = null;
                                SharedPreferences sp = mContext.getSharedPreferences("qq_" + openId, Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = sp.edit();
                                edit.putString("access_token", access_token);
                                edit.putString("expires_in", expires_in);
                                edit.putString("openid", openId);
                                edit.commit();
                            } else {
                                mHandler.sendEmptyMessage(payFailed);
                            }
                        } else {
                            mHandler.sendEmptyMessage(payFailed);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(payFailed);
                    }
                } else {
                    mHandler.sendEmptyMessage(payFailed);
                }

                break;
            case 17: // 新浪授权
                String str = "";
                oauthWb = false;
                if (data != null && data.toString().length() > 0) {
                    str = data.toString();
                    if (str != null) {
                        // Reads access_token, expires_in and uid from the JSON and commits them to
                        // preferences named after the uid plus "_sina". A missing field throws
                        // JSONException, which is only printed, and no message is posted.
                        if (str.indexOf("access_token") != -1) {
                            String access_token = null;
                            String expires_in = null;
                            String uid = null;
                            try {
                                access_token = new JSONObject(str)
                                        .getString("access_token");
                                expires_in = new JSONObject(str)
                                        .getString("expires_in");
                                uid = new JSONObject(str).getString("uid");

                                SharedPreferences sina_sp = mContext
                                        .getSharedPreferences(uid + "_sina",
                                                Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = sina_sp.edit();
                                edit.putString("access_token", access_token);
                                edit.putString("expires_in", expires_in);
                                edit.putString("uid", uid);
                                edit.commit();
                                if (uid != null) {
                                    showToastTips(thirdAuthLogin, uid, access_token);
                                } else {
                                    mHandler.sendEmptyMessage(payFailed);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            mHandler.sendEmptyMessage(payFailed);
                        }

                    } else {
                        mHandler.sendEmptyMessage(payFailed);
                    }
                } else {
                    mHandler.sendEmptyMessage(payFailed);
                }

                break;
            case 32: // QQ openid
                accessTokenQQ = false;
                String userinfo = "";
                if (data != null && data.toString().length() > 0) {
                    userinfo = data.toString();
                    try {
                        // Example: "callback( {"openid":"Y"} );" loses the wrapper and every
                        // space, which leaves JSON whose openid Y is forwarded with the token kept
                        // from reply 31.
                        int indexCallBack = userinfo.indexOf("callback");
                        String replace = null;
                        String openid = null;
                        if (indexCallBack != -1) {
                            replace = userinfo.replace("callback(", "")
                                    .replace(");", "").replace(" ", "");
                            JSONObject jsonObject = new JSONObject(replace);
                            openid = jsonObject.getString("openid");
                            if (openid != null) {
                                showToastTips(qqAuthLogin, openid, access_token);
                            } else {
                                mHandler.sendEmptyMessage(payFailed);
                            }

                        } else {
                            mHandler.sendEmptyMessage(payFailed);
                        }
                    } catch (JSONException e) {
                        mHandler.sendEmptyMessage(payFailed);
                        e.printStackTrace();
                    }

                } else {
                    mHandler.sendEmptyMessage(payFailed);
                }
                break;
        }

    }

    /**
     * Clears the guard for a failed QQ request (31 or 32) so the next redirect can try again. No
     * message or toast is shown.
     */
    @Override
    public void onError(int reqId, int statusCode) {
        switch (reqId) {
            case 31:
                oauthQQ = false;
                break;
            case 17:
                break;
            case 32:
                accessTokenQQ = false;
                break;
        }
    }

    /**
     * Back arrow: steps back in the WebView while it has history. On the first page it dismisses
     * the window, calls onDismissListener, and clears canShow so onShow does not reopen it.
     */
    private void goback() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
                if (onDismissListener != null)
                    onDismissListener.onDismiss();
                canShow = false;
            }
        }
    }

    /**
     * Clears canShow as well, so onShow leaves the window closed until createPopWindow runs again.
     */
    private void dodismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            canShow = false;
        }

    }

    /**
     * Returns a Dialog whose show() is overridden to call showWindow, so callers that expect a
     * Dialog open this popup; the Dialog's own window is not shown.
     */
    public Dialog getDialog() {
        if (dialog == null) {
            dialog = new Dialog(mActivity) {
                @Override
                public void show() {
                    showWindow();
                }
            };
        }
        return dialog;
    }

    /**
     * Dismisses before destroying the WebView the window contains, then clears the static
     * instance.
     */
    public void onDestroy() {
        dodismiss();
        webView.destroy();
        instance = null;
    }

    /**
     * Sets the horizontal bar's max to 100 so that WebChromeClient percentages and download
     * progress fill it proportionally.
     */
    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        downloadProgressBar.setMax(100);
        downloadProgressBar.setVisibility(View.VISIBLE);
    }

    private void updateProgress(int newProgress) {
        downloadProgressBar.setProgress(newProgress);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);

        downloadProgressBar.setVisibility(View.GONE);
    }

    /**
     * Reopens a window hidden by onHide, but only if it was created and not closed through goback
     * or dodismiss. It also depends on the host: the pay page only inside PayActivity, any other
     * act only outside it. refreshView resizes the WebView before the window is shown again.
     */
    @Override
    public void onShow() {
        if (mPopupWindow != null) {
            if (canShow && act != null) {
                if (mActivity instanceof PayActivity) {
                    if (act.equals("pay")) {
                        refreshView();
                        if (!mPopupWindow.isShowing()) {
                            mPopupWindow.showAtLocation(windowView,
                                    Gravity.CENTER, 0, 0);
                        }
                    }
                } else {
                    if (!act.equals("pay")) {
                        refreshView();
                        if (!mPopupWindow.isShowing()) {
                            mPopupWindow.showAtLocation(windowView,
                                    Gravity.CENTER, 0, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Dismisses the window but leaves canShow as it is, so onShow can bring it back. Clearing the
     * static instance makes a later getInstance build a new object.
     */
    @Override
    public void onHide() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        if (instance != null)
            instance = null;
    }

    /**
     * Completes Weibo login with type "2" and GMcenter username "s_" plus uid. The token is stored
     * as both password and session id in "abc", under user "sina_" plus uid. Session id and type
     * are also written to the second preferences file opened below. The window then closes and
     * checkLogin runs.
     */
    private void requestThirdAuthLogin(String uid, String access_token) {
        if (uid != null) {
            gMcenter.setLoginType("2");

            gMcenter.setUsername("s_" + uid);

            SharedPreferences sp = mContext.getSharedPreferences("abc",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("p", access_token);
            edit.putString("sessionid", access_token);
            edit.putString("u", "sina_" + uid);
            edit.putString("logintype", "2");
            edit.commit();
            // GMcenter.checkLogin 读取它自己的存储
            mContext.getSharedPreferences("", Context.MODE_PRIVATE).edit().putString("sessionid", access_token).putString("logintype", "2").commit();
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
            gMcenter.checkLogin();
        }

    }

    /**
     * Completes QQ login with type "3" and GMcenter username "qq_" plus openid, storing the token
     * as both password and session id in the same way as the Weibo path.
     */
    private void requestQQAuthLogin(String openid, String access_token) {
        if (openid != null) {
            gMcenter.setLoginType("3");

            gMcenter.setUsername("qq_" + openid);

            SharedPreferences sp = mContext.getSharedPreferences("abc",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("p", access_token);
            edit.putString("sessionid", access_token);
            // substring(0, 12) needs an openid of at least 12 characters; a shorter one throws
            // here, before anything is committed.
            edit.putString("u", "qq_" + openid.substring(0, 12));
            edit.putString("logintype", "3");
            edit.commit();
            // GMcenter.checkLogin 读取它自己的存储
            mContext.getSharedPreferences("", Context.MODE_PRIVATE).edit().putString("sessionid", access_token).putString("logintype", "3").commit();
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
            gMcenter.checkLogin();
        }

    }

    /**
     * Opens the given string as a URI with an ACTION_VIEW intent through the supplied context.
     */
    private void startActivity(Context context, String value) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(value);
        intent.setData(content_url);
        context.startActivity(intent);
    }
}
