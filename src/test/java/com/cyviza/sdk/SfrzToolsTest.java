/*
 * Exercises the galdarel SDK's own screens as the default channel reaches them: float ball, web
 * popups, pay, third-party sign-in, toolbar, joystick agent and update download. setUp clears
 * ShakeListener's singleton, takes a fresh start through SfrzChannelTest's helpers and completes
 * init, so each test begins initialised but logged out. loginWithSavedSession logs in with session
 * "s-saved" without the popup. Tests find the newest shown WebView across all windows and call its
 * WebViewClient with URLs directly, as if the page had followed those links; callbacks are kept in
 * events for exact comparison.
 */
package com.cyviza.sdk;

import static com.cyviza.sdk.SfrzChannelTest.await;
import static com.cyviza.sdk.SfrzChannelTest.findText;
import static com.cyviza.sdk.SfrzChannelTest.freshStart;
import static com.cyviza.sdk.SfrzChannelTest.saveSession;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.DownloadManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.cyviza.sdk.listener.LoginResult;
import com.cyviza.sdk.listener.OnInitListener;
import com.cyviza.sdk.listener.OnLoginListener;
import com.cyviza.sdk.listener.OnLogoutListener;
import com.cyviza.sdk.listener.OnPaymentListener;
import com.cyviza.sdk.listener.PaymentResult;
import com.galdarel.joystick.JoystickAgent;
import com.galdarel.sdk.PayActivity;
import com.galdarel.sdk.agent.FloatViewJoystickAgent;
import com.galdarel.sdk.center.GMcenter;
import com.galdarel.sdk.center.MResource;
import com.galdarel.sdk.listener.PayListener;
import com.galdarel.sdk.listener.ShakeListener;
import com.galdarel.sdk.util.MarketAPI;
import com.galdarel.sdk.window.FloatView;
import com.galdarel.sdk.window.LoginPopWindow;
import com.galdarel.sdk.window.ToolBarPopWindow;
import com.galdarel.sdk.window.ToolBarWebPopWindowFloat;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.GaldarelStub;
import stub.StubServer;
import stub.UnionStub;

/** The galdarel SDK's float ball, web pages, pay and update, reached as a game drives the default channel. */
@RunWith(RobolectricTestRunner.class)
public class SfrzToolsTest {

    private Activity activity;
    private UnionSDKManager sdk;
    /**
     * Starts each test holding "init ok" from setUp unless a helper clears it;
     * payActivityShowsThePayPage relies on that leftover.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // freshStart resets other singletons but not this one, so it is cleared here before the
        // new activity exists.
        ReflectionHelpers.setStaticField(ShakeListener.class, "instance", null);
        activity = freshStart();
        sdk = UnionSDKManager.getInstance(activity);
        sdk.init(activity, new OnInitListener() {
            public void onSuccess() {
                events.add("init ok");
            }

            public void onFailure(String code) {
            }
        });
        // Waits for success only; the failure callback records nothing, so a failed init surfaces
        // as this wait timing out.
        await(() -> events.contains("init ok"));
    }

    @Test
    public void floatBallTapOpensTheManagePageWhenLoggedInAndSnapsToTheNearerEdge() throws Exception {
        // Set before ballAfterCreate because the login-key request that carries letternum is sent
        // from onCreate.
        GaldarelStub.apps.get("2001").put("letternum", 1);
        FloatView ball = ballAfterCreate();
        View icon = ball.findViewById(MResource.getIdByName(activity, "id", "game_sdk_float_view"));
        ImageView image = ball.findViewById(MResource.getIdByName(activity, "id", "game_sdk_float_view_icon_imageView"));
        // the login-key answer's letternum 1 shows the red-dot icon
        assertEquals(MResource.getIdByName(activity, "drawable", "game_sdk_toolbaricon_logo"),
                shadowOf(image.getDrawable()).getCreatedFromResId());
        icon.performClick();
        // A tap while logged out only shows this toast and opens no page.
        assertEquals("您还未登陆,请先登录", ShadowToast.getTextOfLatestToast());

        loginWithSavedSession();
        assertEquals(View.VISIBLE, ball.getVisibility());
        icon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap hides the ball while the manage page is open.
        assertEquals(View.GONE, ball.getVisibility());
        String url = shadowOf(webViewShowing()).getLastLoadedUrl();
        // The URL carries the saved session, appid 2001 and coopid 1, showing the page is built
        // from the logged-in state.
        assertTrue(url, url.contains("ac=manage&sessionid=s-saved&appid=2001&coopid=1"));

        sdk.onResume();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Released 40 px from the right edge, so the ball is nearer the right and its window x
        // snaps to the full width; released at 60 px below, it snaps to 0.
        drag(icon, width - 40, 300);
        assertEquals(width, ((WindowManager.LayoutParams) ball.getLayoutParams()).x);
        drag(icon, 60, 200);
        assertEquals(0, ((WindowManager.LayoutParams) ball.getLayoutParams()).x);
    }

    @Test
    public void droppingTheBallOnTheTargetHidesItAndAShakeBringsItBack() throws Exception {
        SensorManager sensors = (SensorManager) activity.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        FloatView ball = ballAfterCreate();
        View icon = ball.findViewById(MResource.getIdByName(activity, "id", "game_sdk_float_view"));
        // A press on the ball shows the hide target; the idle lets it appear before its position
        // and size are read.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
        View target = ReflectionHelpers.getField(ball, "hideImageView");
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        // the ball's centre over the target's centre
        params.x = at[0] + target.getWidth() / 2 - ball.getWidth() / 2;
        params.y = at[1] + target.getHeight() / 2 - ball.getHeight() / 2;
        // Releasing at the ball's new spot counts as a drop on the target, which hides the ball
        // and shows the confirmation.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, params.x, params.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, ball.getVisibility());
        findText("隐藏").performClick();
        // Confirming stores overturn true in the FloatView preferences.
        assertTrue(activity.getSharedPreferences("FloatView", Context.MODE_PRIVATE).getBoolean("overturn", false));

        // The accelerometer was registered before the ball was created, so the shake listener
        // hears this strong sideways reading and shows the ball again.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {30f, 0f, 9.8f})
                .setTimestamp(1).build());
        assertEquals(View.VISIBLE, ball.getVisibility());
    }

    @Test
    public void payOpensThePayPageAndItsResultLinkReachesThePaymentListener() throws Exception {
        loginWithSavedSession();
        // The union pay first creates an order in UnionStub.orders; its key is the cporderid the
        // pay page receives.
        sdk.pay("r7", "Hero", "12", 6.0f, "s3", "Gem", "60 gems", "cp-1", "extra", paymentListener());
        await(() -> webViewShowing() != null);
        // Exactly one order exists, so the first key is this call's.
        String orderId = UnionStub.orders.keySet().iterator().next();
        WebView page = webViewShowing();
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.contains("ac=pay&sessionid=s-saved&appid=2001&coopid=1&isuse=1&money=6.0&productname=Gem"
                + "&serverid=s3&charid=r7&cporderid=" + orderId + "&callbackinfo=extra"));
        // The page's result link: with result=success it reports success with the money, and
        // without it it reports failure code -1, in the order the links are followed.
        String result = MarketAPI.API_URL + "&ac=zfb_callback-cporderid-" + orderId + "&out_trade_no=T1";
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, result + "&result=success");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[pay ok 6.0, pay failed -1]", events.toString());
    }

    @Test
    public void payIsRefusedBeforeLoginAndWhileTheConfigClosesIt() throws Exception {
        // Before login the pay is refused outright and creates no order; only the second call
        // below adds one to the count of 1.
        sdk.pay("r7", "Hero", "12", 6.0f, "s3", "Gem", "60 gems", "cp-1", "extra", paymentListener());
        loginWithSavedSession();
        // Changed after login, on the config GMcenter already holds, and read when pay is called.
        GMcenter.getConfigInfo().setCLOSEPAY(1);
        sdk.pay("r7", "Hero", "12", 6.0f, "s3", "Gem", "60 gems", "cp-1", "extra", paymentListener());
        await(() -> "抱歉,您当前版本不支持充值，请安装最新版或联系客服".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, StubServer.count("/unionapi.php", "pay_order"));
        // The order exists, but the closed-pay toast replaces the pay page.
        assertEquals(null, webViewShowing());
    }

    @Test
    public void closingThePayPageGivesPayGoBack() throws Exception {
        // Calls GMcenter's pay directly, bypassing the union order, so only the channel's popup
        // and its listener are involved.
        GMcenter.getCenter(activity).pay(activity, 6.0f, "Gem", "s3", "r7", "o1", "extra", new PayListener() {
            public void paySuccessed(String code, String msg) {
            }

            public void payGoBack() {
                events.add("go back");
            }
        });
        // Dismissing the pay popup alone is enough to call payGoBack.
        shadowOf(activity.getApplication()).getLatestPopupWindow().dismiss();
        assertTrue(events.contains("go back"));
    }

    @Test
    public void payActivityShowsThePayPageForItsPriceAndProduct() throws Exception {
        // an earlier order's page, closed
        GMcenter.getCenter(activity).pay(activity, 99.99f, "Crown", "s3", "r7", "o1", "extra", new PayListener() {
            public void paySuccessed(String code, String msg) {
                // Must never be called: the later PayActivity result must not reach an earlier
                // order's listener.
                events.add("earlier order " + code);
            }

            public void payGoBack() {
            }
        });
        shadowOf(activity.getApplication()).getLatestPopupWindow().dismiss();
        // The two-argument pay starts PayActivity instead of showing a popup on the caller's
        // activity.
        GMcenter.getCenter(activity).pay(activity, 18.5f, "Gem");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Gem/2001/1", intent.getStringExtra("productname") + "/" + intent.getIntExtra("appid", 0) + "/"
                + intent.getIntExtra("coopid", 0));
        // The activity is built from the captured intent, because Robolectric records started
        // activities without launching them.
        PayActivity payActivity = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = webViewShowing();
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("&appid=2001&coopid=1&isuse=1&money=18.5&productname=Gem"));
        // A success link with an empty cporderid, checked only for not reaching the earlier
        // listener.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                MarketAPI.API_URL + "&ac=zfb_callback-cporderid-&out_trade_no=T2&result=success");
        shadowOf(Looper.getMainLooper()).idle();
        // Still only the "init ok" left over from setUp, so no pay listener fired.
        assertEquals("[init ok]", events.toString());
        shadowOf(activity.getApplication()).getLatestPopupWindow().dismiss();
        // Closing the page's popup finishes PayActivity.
        assertTrue(payActivity.isFinishing());
    }

    @Test
    public void webPagesCarryTheSessionAppidAndCoopid() throws Exception {
        loginWithSavedSession();
        // Each page name goes into the URL's ac value unchanged, except payorder, which becomes
        // paylog.
        for (String act : new String[] {"moreapp", "payorder", "pack", "manage"}) {
            // getInstance returns one shared window, so each setParam reuses it with a new page.
            ToolBarWebPopWindowFloat.getInstance(activity).setParam(act, null);
            String url = shadowOf(webViewShowing()).getLastLoadedUrl();
            assertTrue(url, url.startsWith(MarketAPI.API_URL + "&ac=" + act.replace("payorder", "paylog")
                    + "&sessionid=s-saved&appid=2001&coopid=1"));
        }
        // one window given a second page shows that page under its title
        ToolBarWebPopWindowFloat window = ToolBarWebPopWindowFloat.getInstance(activity);
        window.setParam("moreapp", null);
        window.setParam("pack", null);
        assertTrue(shadowOf(webViewShowing()).getLastLoadedUrl().contains("&ac=pack&"));
        // The second page's title is shown as well as its URL.
        assertTrue(findText("游戏礼包") != null);
    }

    @Test
    public void aPageWithACertificateErrorIsNeverLoaded() throws Exception {
        loginWithSavedSession();
        ToolBarWebPopWindowFloat.getInstance(activity).setParam("manage", null);
        // Built directly so the login popup's own WebView client is checked too, besides the
        // manage page.
        LoginPopWindow loginPopup = new LoginPopWindow(activity, false, "", "", null, GMcenter.getConfigInfo());
        loginPopup.createMyUi();
        WebView loginPage = ReflectionHelpers.getField(loginPopup, "webView");
        for (WebView page : new WebView[] {webViewShowing(), loginPage}) {
            List<String> calls = new ArrayList<>();
            // The error itself is null; the handler records which of proceed or cancel the client
            // calls.
            shadowOf(page).getWebViewClient().onReceivedSslError(page, new SslErrorHandler() {
                public void proceed() {
                    calls.add("proceed");
                }

                public void cancel() {
                    calls.add("cancel");
                }
            }, null);
            // every button the notice offers
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Clicks every visible button the notice has, so whichever a user picks, the result
            // must be one cancel and never proceed.
            for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
                    DialogInterface.BUTTON_NEGATIVE}) {
                Button button = dialog.getButton(which);
                if (button.getVisibility() == View.VISIBLE) button.performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("[cancel]", calls.toString());
        }
    }

    @Test
    public void pageLinksLogOutAndDownloadPackages() throws Exception {
        loginWithSavedSession();
        sdk.setLogoutListener(new OnLogoutListener() {
            public void onLogoutSuccess(int code, String msg) {
                events.add("logout");
            }

            public void onLogoutFailure(int code, String msg) {
            }
        });
        ToolBarWebPopWindowFloat.getInstance(activity).setParam("manage", null);
        WebView page = webViewShowing();
        // A link to an .apk shows a toast naming the file and queues one DownloadManager request
        // instead of loading the page.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://api.sdk.example/download/game2001.apk");
        assertEquals("开始下载 game2001.apk", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // The manage page's logout link logs out through the channel's logout listener and closes
        // the page.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, MarketAPI.API_URL + "&ac=manage&op=logout");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("logout"));
        // Null means no WebView is shown in any window.
        assertEquals(null, webViewShowing());
    }

    @Test
    public void qqWebLoginTradesTheCodeForASessionLogin() throws Exception {
        // The redirect carries the code as a query parameter; the SDK trades it through oauthqq,
        // then qqopenid, each called once.
        thirdPartyLogin("game_sdk_qq", MarketAPI.API_URL + "?ac=qqlogin&code=QQCODE12345&state=1");
        assertEquals(1, StubServer.count("/sdkapi.php", "oauthqq"));
        assertEquals(1, StubServer.count("/sdkapi.php", "qqopenid"));
        assertTrue(GMcenter.getCenter(activity).getUsername().startsWith("oauthqq_QQCODE12345"));
    }

    @Test
    public void weiboWebLoginTradesTheCodeForASessionLogin() throws Exception {
        // Weibo's redirect carries only the code, which is traded through one oauthwb call.
        thirdPartyLogin("game_sdk_sina", MarketAPI.API_URL + "&code=WBCODE1");
        assertEquals(1, StubServer.count("/sdkapi.php", "oauthwb"));
        assertEquals("oauthwb_WBCODE1", GMcenter.getCenter(activity).getUsername());
    }

    /** Login popup, the QQ/Weibo icon, then the sign-in page redirects back with its code. */
    private void thirdPartyLogin(String icon, String redirect) throws Exception {
        // Third-party sign-in icons appear only with THIRDSTATUS 1, set before the popup is built.
        GMcenter.getConfigInfo().setTHIRDSTATUS(1);
        sdk.login(false, loginListener());
        shadowOf(Looper.getMainLooper()).idle();
        List<ImageView> images = new ArrayList<>();
        SfrzChannelTest.collect(findText("账号登录").getRootView(), ImageView.class, images);
        // Icons have no text, so they are matched by the drawable resource their background was
        // created from.
        int id = MResource.getIdByName(activity, "drawable", icon);
        for (ImageView image : images) {
            if (image.getBackground() != null && shadowOf(image.getBackground()).getCreatedFromResId() == id) {
                image.performClick();
            }
        }
        WebView page = webViewShowing();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
        // Waits for the whole chain, code exchange and session login, to end in the login
        // listener.
        await(() -> events.contains("login ok"));
    }

    private OnPaymentListener paymentListener() {
        return new OnPaymentListener() {
            public void onPaySuccess(PaymentResult result) {
                events.add("pay ok " + result.money);
            }

            public void onPayFailure(int code, String msg) {
                events.add("pay failed " + code);
            }
        };
    }

    /**
     * onCreate creates the FloatView that GMcenter keeps in mFloatView; it is ready only once its
     * request sets isRequested, and onResume then shows it.
     */
    private FloatView ballAfterCreate() throws Exception {
        sdk.onCreate();
        FloatView ball = ReflectionHelpers.getField(GMcenter.getCenter(activity), "mFloatView");
        await(() -> ReflectionHelpers.<Boolean>getField(ball, "isRequested"));
        sdk.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        return ball;
    }

    private void loginWithSavedSession() throws Exception {
        saveSession("s-saved", "alice01");
        sdk.login(true, loginListener());
        await(() -> events.contains("login ok"));
        // Cleared so tests that follow see only their own events.
        events.clear();
    }

    private OnLoginListener loginListener() {
        return new OnLoginListener() {
            public void onLoginSuccess(LoginResult result) {
                events.add("login ok");
            }

            public void onLoginFailure(int code, String msg) {
                events.add("login failed");
            }
        };
    }

    private void drag(View icon, int x, int y) {
        // Down, move, then up at the target point, at times 0, 5 and 10 ms; the idle lets the snap
        // settle before layout params are read.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, x, y, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The WebView of the newest web popup on screen. */
    static WebView webViewShowing() {
        // Window roots are in the order they were added, so the last shown WebView is the newest
        // popup's; null when none is shown.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        List<WebView> views = new ArrayList<>();
        for (View root : roots) {
            SfrzChannelTest.collect(root, WebView.class, views);
        }
        WebView shown = null;
        for (WebView view : views) {
            if (view.isShown()) shown = view;
        }
        return shown;
    }

    @Test
    public void toolbarAccountTileOpensAccountManagementOrAsksForLogin() throws Exception {
        // While logged out, the account tile shows a toast and opens the login popup rather than
        // account management.
        openToolbarAccountTile();
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
        assertTrue(findText("账号登录") != null && findText("账号:alice01") == null);
        loginWithSavedSession();
        openToolbarAccountTile();
        // After login, the same tile shows the account page naming the saved-session user.
        assertTrue(findText("账号:alice01") != null);
    }

    private void openToolbarAccountTile() {
        ToolBarPopWindow toolbar = new ToolBarPopWindow();
        // The context must be set before show, because show creates the toolbar's window from it.
        toolbar.setContext(activity);
        toolbar.show();
        shadowOf(Looper.getMainLooper()).idle();
        ((View) findText("帐号管理").getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void toolbarUrlsAreFetchedAndKept() throws Exception {
        GMcenter center = GMcenter.getCenter(activity);
        // Fetches asynchronously; the paylog URL is read as the sign that the answer has arrived.
        center.getbarUrl();
        await(() -> center.getPaylogUrl() != null);
        String base = MarketAPI.API_URL + "&appid=2001&ac=";
        // All three come from one answer, each being API_URL with appid 2001 and its ac value.
        assertEquals(base + "bbs|" + base + "moreapp|" + base + "paylog",
                center.getBbsUrl() + "|" + center.getMoreappUrl() + "|" + center.getPaylogUrl());
    }

    @Test
    public void joystickAgentForwardsToTheJoystickLibrary() {
        // Cleared so getInstance binds a new agent to this test's activity.
        ReflectionHelpers.setStaticField(FloatViewJoystickAgent.class, "instance", null);
        FloatViewJoystickAgent agent = FloatViewJoystickAgent.getInstance(activity);
        agent.startFromSFChannel("2001", "s-1");
        // joystickManager is the joystick library object the agent forwards to; the asserts read
        // what the library recorded.
        JoystickAgent joystick = ReflectionHelpers.getField(agent, "joystickManager");
        assertEquals("2001/s-1", joystick.appID + "/" + joystick.sessionID);
        agent.onStart();
        agent.showFloatViewJoystick();
        assertTrue(agent.isConnect() && joystick.floatViewShown);
        agent.pause();
        agent.onActivityResult(7, Activity.RESULT_OK, null);
        // pause disconnects the agent, and the activity result is passed on unchanged.
        assertFalse(agent.isConnect());
        assertEquals(7, joystick.activityResult);
        agent.exit();
        assertEquals("exited", joystick.state);
        // the game's next Activity, after the first is gone
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        FloatViewJoystickAgent.getInstance(next).startFromSFChannel("2001", "s-2");
        // The next activity's getInstance call reaches the same library object captured above,
        // which now holds the new activity.
        assertEquals(next, joystick.activity);
    }

    @Test
    public void updateDownloadsThePackageInPartsAndOpensTheInstaller() throws Exception {
        startUpdateDownload();
        // The download and the installer start happen off the main thread, so this waits for the
        // install intent to be recorded.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("game2001.apk", apk.getName());
        // The saved file's bytes must equal the package GaldarelStub serves for app 2001.
        assertArrayEquals(GaldarelStub.apk("2001"), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void anUpdateThatCannotBeDownloadedEndsSayingSo() throws Exception {
        // a server that answers with no length, then one that refuses the parts
        for (String served : new String[] {"chunked", "busy"}) {
            // The second run needs a fresh start, because the first run's update state and
            // activity would carry over.
            if (served.equals("busy")) setUp();
            // Reset so the first run's failure toast cannot satisfy the second run's wait.
            ShadowToast.reset();
            GaldarelStub.apps.get("2001").put("download", served);
            startUpdateDownload();
            await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
            // A failed download must not start the installer.
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
        }
    }

    private void startUpdateDownload() throws Exception {
        // Version 5 makes the update check that onCreate sends offer a download.
        GaldarelStub.apps.get("2001").put("version", 5);
        // Creates the download folder on external storage where the package is written.
        new File(Environment.getExternalStorageDirectory(), "download").mkdirs();
        sdk.onCreate();
        await(() -> findText("去下载") != null);
        // The download starts only after this prompt button is clicked.
        findText("去下载").performClick();
    }
}
