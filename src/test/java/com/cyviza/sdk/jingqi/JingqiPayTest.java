/*
 * Runs the jingqi channel's pay flow end to end under Robolectric. setUp resets static singletons
 * and stub-server switches, binds BillingService to Play's billing bind intent, runs init through
 * InitActivity and logs in as payer01, so each test starts from a logged-in game activity.
 * startPay places a union pay request and builds the PayActivity it launches, and buy feeds that
 * screen's request-1001 result back from BillingService. Outcomes are read from the listener
 * fields paid and payFailure, the stub server's request log, BillingService.owned and the rows in
 * OrderDb.
 */
package com.cyviza.sdk.jingqi;

import static com.cyviza.sdk.jingqi.JingqiLoginTest.last;
import static com.cyviza.sdk.jingqi.JingqiLoginTest.requests;
import static com.cyviza.sdk.jingqi.JingqiLoginTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.adjust.sdk.Adjust;
import com.android.vending.billing.BillingService;
import com.belvenor.jqgamesdk.common.SdkFlow;
import com.belvenor.jqgamesdk.config.SdkConfig;
import com.belvenor.jqgamesdk.db.OrderDb;
import com.belvenor.jqgamesdk.init.InitActivity;
import com.belvenor.jqgamesdk.login.LoginActivity;
import com.belvenor.jqgamesdk.pay.PayActivity;
import com.belvenor.jqgamesdk.utils.HashUtils;
import com.belvenor.jqgamesdk.utils.SpUtils;
import com.cyviza.sdk.SfrzChannelTest;
import com.cyviza.sdk.UnionSDKManager;
import com.cyviza.sdk.listener.LoginResult;
import com.cyviza.sdk.listener.OnInitListener;
import com.cyviza.sdk.listener.OnLoginListener;
import com.cyviza.sdk.listener.OnPaymentListener;
import com.cyviza.sdk.listener.PaymentResult;
import com.cyviza.sdk.utils.TrackingIOReporter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stub.JqStub;
import stub.StubServer;

/** Pay of the jingqi channel after login: pay check, web pay and Google Play. */
@RunWith(RobolectricTestRunner.class)
public class JingqiPayTest {

    private Application app;
    private Activity game;
    private String uid;
    private PaymentResult paid;
    private String payFailure;

    /**
     * One listener is shared by every pay in a test and keeps only the last success or failure, so
     * a test clears paid before a second pay to wait on the new callback alone.
     */
    private final OnPaymentListener payListener = new OnPaymentListener() {
        public void onPaySuccess(PaymentResult result) {
            paid = result;
        }

        public void onPayFailure(int code, String msg) {
            payFailure = msg;
        }
    };

    @Before
    public void setUp() throws Exception {
        SfrzChannelTest.settle();
        StubServer.start();
        // Cleared so requests() and last() count only this test's calls to the stub server.
        StubServer.received.clear();
        // Switches go back to their defaults; only the web pay test sets changePayUrl, and with it
        // PayActivity loads a WebView instead of starting the Play buy screen.
        JqStub.closeState = "0";
        JqStub.updateState = "0";
        JqStub.changePayUrl = "";
        JqStub.refuseVerify = false;
        BillingService.paid = false;
        BillingService.owned.clear();
        // Dropping these static instances keeps no SDK manager, preferences, order database or
        // float ball from an earlier test.
        ReflectionHelpers.setStaticField(UnionSDKManager.class, "instance", null);
        ReflectionHelpers.setStaticField(TrackingIOReporter.class, "instance", null);
        ReflectionHelpers.setStaticField(SpUtils.class, "instance", null);
        ReflectionHelpers.setStaticField(OrderDb.class, "instance", null);
        ReflectionHelpers.setStaticField(SdkFlow.class, "floatBall", null);
        ShadowSettings.setCanDrawOverlays(true);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // This meta-data value is what selects the jingqi channel inside UnionSDKManager.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("SFChannel", "jingqi");
        // Google Play's billing service, reached through the intent GooglePayHelper binds with.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", BillingService.class.getName()), new BillingService(app));
        game = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] initialized = {false};
        UnionSDKManager.getInstance(game).init(game, new OnInitListener() {
            public void onSuccess() {
                initialized[0] = true;
            }

            public void onFailure(String msg) {
            }
        });
        // init only starts InitActivity on the game; building that activity from the started
        // intent runs the SDK init, and waitUntil then waits for onSuccess.
        Robolectric.buildActivity(InitActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        waitUntil(() -> initialized[0]);
        assertTrue(initialized[0]);
        // The stub server's account table holds the password as HashUtils.encrypt gives it, while
        // login() types the plain secret1 into the form.
        Map<String, String> account = new HashMap<>();
        account.put("uid", "600001");
        account.put("userName", "payer01");
        account.put("pwd", HashUtils.encrypt("secret1"));
        account.put("email", "");
        account.put("phone", "");
        JqStub.accounts.put("payer01", account);
        login();
    }

    @Test
    public void unpaidPurchaseClosesWithoutSuccess() throws Exception {
        // BillingService.paid is false here, so the buy screen answers RESULT_CANCELED with
        // response code 1 and PayActivity closes with no success, no verify call and no stored
        // order.
        PayActivity pay = startPay("gem60");
        buy(pay);
        assertTrue(pay.isFinishing());
        assertNull(paid);
        assertEquals(0, requests("/jq/googlePayVerify"));
        assertEquals(0, orderRows());
    }

    @Test
    public void paidPurchaseIsVerifiedReportedAndConsumed() throws Exception {
        BillingService.paid = true;
        PayActivity pay = startPay("gem60");
        // addOrder is sent before the buy screen, so its body already carries the product and the
        // logged-in uid.
        JSONObject order = new JSONObject(last("/jq/addOrder").body).getJSONObject("body");
        assertEquals("gem60", order.getString("productCode"));
        assertEquals("600001", order.getString("uid"));
        buy(pay);
        // consumePurchase removes the token from owned, so waiting for an empty map also waits for
        // the consume that follows success.
        waitUntil(() -> paid != null && BillingService.owned.isEmpty());
        // The money is the 6f passed to pay in startPay.
        assertEquals(6f, paid.money, 0);
        assertEquals("the purchase event", SdkConfig.adjustPurchaseToken, Adjust.tracked.get(Adjust.tracked.size() - 1));
        assertTrue(pay.isFinishing());
        assertTrue(BillingService.owned.isEmpty());
        // A verified purchase leaves no row behind in OrderDb.
        assertEquals(0, orderRows());

        // a second purchase sells its own product
        paid = null;
        shadowOf(game).getNextStartedActivity(); // the first buy screen
        // gold500 is not in owned, so getBuyIntent answers response 0 with a buy intent rather
        // than 7.
        buy(startPay("gold500"));
        waitUntil(() -> paid != null || payFailure != null);
        // the stand-in's verify refuses a purchase of another product than the order's
        assertNull(payFailure);
    }

    @Test
    public void refusedVerifyKeepsOrderUntilRetryAfterNextLogin() throws Exception {
        BillingService.paid = true;
        JqStub.refuseVerify = true;
        PayActivity pay = startPay("gem60");
        buy(pay);
        waitUntil(() -> payFailure != null);
        // Only the pay_fail prefix is checked; text after it may vary.
        assertTrue(payFailure.startsWith(app.getString(id("pay_fail", "string"))));
        // The refused purchase stays both as an order row and as an unconsumed token in owned.
        assertEquals(1, orderRows());
        assertEquals(1, BillingService.owned.size());

        JqStub.refuseVerify = false;
        // After logout and a fresh login the stored order is retried; idling the main looper 11
        // seconds lets posted delays elapse before waiting for the row and the owned token to go.
        UnionSDKManager.getInstance(game).logout();
        login();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitUntil(() -> orderRows() == 0 && BillingService.owned.isEmpty());
        assertEquals(0, orderRows());
        assertTrue(BillingService.owned.isEmpty());
    }

    @Test
    public void webPayLoadsPageHandsAppLinksOnAndCloses() throws Exception {
        JqStub.changePayUrl = "https://pay.jqgame.example/web";
        PayActivity pay = startPay("gem60");
        WebView page = pay.findViewById(id("pay_wv", "id"));
        String loaded = shadowOf(page).getLastLoadedUrl();
        // The order travels as the jsonData query parameter, and its body carries the logged-in
        // userName.
        assertTrue(loaded.startsWith("https://pay.jqgame.example/web?jsonData="));
        JSONObject data = new JSONObject(Uri.parse(loaded).getQueryParameter("jsonData"));
        assertEquals("payer01", data.getJSONObject("body").getString("userName"));

        // A non-http link is taken over by the page's client, which returns true and starts an
        // activity whose data is that same link.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://wxpay/bizpayurl?pr=1"));
        assertEquals("weixin://wxpay/bizpayurl?pr=1", shadowOf(pay).getNextStartedActivity().getDataString());
        pay.findViewById(id("close_btn", "id")).performClick();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void missingProductCodeIsRefused() throws Exception {
        // An empty product code is caught before any request: a toast and onPayFailure both give
        // the fill_in_completely text.
        PayActivity pay = startPay("");
        assertEquals(app.getString(id("fill_in_completely", "string")), ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        assertEquals(app.getString(id("fill_in_completely", "string")), payFailure);
        // Sleeping and idling give any background request time to reach the stub server, so a zero
        // count means payCheck was never sent, not just not sent yet.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, requests("/jq/payCheck"));
    }

    private void login() throws InterruptedException {
        uid = null;
        // Logs in as payer01 and waits for onLoginSuccess to set uid; uid is nulled first so a
        // login from an earlier call cannot satisfy the wait.
        UnionSDKManager.getInstance(game).login(false, new OnLoginListener() {
            public void onLoginSuccess(LoginResult result) {
                uid = result.uid;
            }

            public void onLoginFailure(int code, String msg) {
            }
        });
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Without a fragment in content_fl nothing is typed, and only the wait on uid decides
        // whether login happened.
        if (login.getSupportFragmentManager().findFragmentById(id("content_fl", "id")) != null) {
            View form = login.getSupportFragmentManager().findFragmentById(id("content_fl", "id")).getView();
            ((EditText) form.findViewById(id("account_et", "id"))).setText("payer01");
            ((EditText) form.findViewById(id("pwd_et", "id"))).setText("secret1");
            form.findViewById(id("login_btn", "id")).performClick();
        }
        // Lets main-looper work posted with a delay of up to one second run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> uid != null);
        assertNotNull(uid);
    }

    /** Pays as the game does; the union order comes first, then the SDK's pay screen. */
    private PayActivity startPay(String productCode) throws InterruptedException {
        final Intent[] started = {null};
        // productCode is the only argument the tests vary; the 6f comes back as
        // PaymentResult.money.
        UnionSDKManager.getInstance(game).pay("r1", "Hero", "12", 6f, "s3", "Gems", "60 gems", "cp1", productCode, payListener);
        // The assignment inside the lambda keeps the intent that ended the wait, since calling
        // getNextStartedActivity again would take the next one.
        waitUntil(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertEquals(PayActivity.class.getName(), started[0].getComponent().getClassName());
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, started[0]).setup().get();
        // Waits for whichever way PayActivity settles: finishing on refused input, showing the web
        // view for web pay, or starting the Play buy screen with request 1001.
        waitUntil(() -> pay.isFinishing() || pay.findViewById(id("pay_wv", "id")) != null
                || shadowOf(pay).peekNextStartedActivityForResult() != null
                && shadowOf(pay).peekNextStartedActivityForResult().requestCode == 1001);
        return pay;
    }

    /** Runs Play's buy screen with the buy intent and hands its answer back. */
    private static void buy(PayActivity pay) throws Exception {
        ShadowActivity.IntentForResult buy = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(1001, buy.requestCode);
        // purchase answers as the buy screen would, and receiveResult hands that result to
        // PayActivity as the answer to request 1001.
        Instrumentation.ActivityResult answer = BillingService.purchase(buy.intent);
        shadowOf(pay).receiveResult(buy.intent, answer.getResultCode(), answer.getResultData());
        // Idling runs the work PayActivity posts while handling the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int orderRows() {
        // The row count is the orders still stored, which the tests read as purchases not yet
        // verified; try-with-resources closes the cursor.
        try (Cursor rows = OrderDb.queryOrders()) {
            return rows.getCount();
        }
    }

    /**
     * getIdentifier returns 0 for a name the app's resources do not have.
     */
    private int id(String name, String type) {
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }
}
