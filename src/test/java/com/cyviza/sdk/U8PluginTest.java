/*
 * Robolectric tests that drive the U8 host (`U8SDK`) through init, login, account switch, logout,
 * pay and exit over the default channel. The stub servers (`UnionStub`, `GaldarelStub`, `JqStub`,
 * `StubServer`) supply the responses. Each outcome is read back from `u8.results` as a
 * "code:message" string. `setUp` empties the stub order tables, drops the static singletons and
 * calls `init` with app id 1001, so each test starts from a new host. The `init` and `login`
 * helpers stack in that order: `onCreate` must report "1:sfrz sdk init success" before a saved
 * session is turned into a login.
 */
package com.cyviza.sdk;

import static com.cyviza.sdk.SfrzChannelTest.await;
import static com.cyviza.sdk.SfrzChannelTest.findText;
import static com.cyviza.sdk.SfrzChannelTest.freshStart;
import static com.cyviza.sdk.SfrzChannelTest.saveSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import com.belvenor.jqgamesdk.init.InitActivity;
import com.galdarel.sdk.center.GMcenter;
import com.galdarel.sdk.util.MarketAPI;
import com.u8.sdk.PayParams;
import com.u8.sdk.SDKParams;
import com.u8.sdk.U8SDK;
import com.u8.sfrz.SfrzSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stub.GaldarelStub;
import stub.JqStub;
import stub.StubServer;
import stub.UnionStub;

/** The U8 plug-in (SfrzUser, SfrzPay) as the U8 host drives it, over the default channel. */
@RunWith(RobolectricTestRunner.class)
public class U8PluginTest {

    private Activity activity;
    private U8SDK u8;

    @Before
    public void setUp() throws Exception {
        // Empties the order table and the set of fields the union stub leaves out, so the single
        // order taken in later tests is the one that test placed.
        UnionStub.orders.clear();
        UnionStub.leftOut.clear();
        // Nulls both static singletons so `getInstance` builds new objects, and no logged-in user
        // or listener carries over from an earlier test.
        ReflectionHelpers.setStaticField(SfrzSDK.class, "instance", null);
        ReflectionHelpers.setStaticField(U8SDK.class, "instance", null);
        activity = freshStart();
        u8 = U8SDK.getInstance();
        // The app id given here is the value the login result echoes back as `cpAppId`.
        u8.init(activity, new SDKParams().put("NK_APPID", "1001"));
    }

    @Test
    public void loginAskedBeforeInitRunsOnceInitSucceeds() throws Exception {
        // Login is asked for before `onCreate`, so the request has to wait and run only once init
        // succeeds.
        saveSession("s-saved", "alice01");
        u8.getUser().login();
        u8.onCreate();
        await(() -> u8.loginResults.size() == 1);
        assertTrue(u8.results.toString(), u8.results.contains("1:sfrz sdk init success"));
        JSONObject login = new JSONObject(u8.loginResults.get(0));
        // The union stub keys its users by "sfrz/" plus the channel uid, so the expected `userId`
        // is looked up with the uid the channel center holds.
        String channelUid = String.valueOf(GMcenter.getCenter(activity).getUid());
        assertEquals(UnionStub.users.get("sfrz/" + channelUid), login.getString("userId"));
        // The union session id is the saved session "s-saved" with "union-" in front.
        assertEquals("union-s-saved", login.getString("sessionId"));
        assertEquals("alice01", login.getString("userName"));
        assertEquals("1001", login.getString("cpAppId"));
        // Code 4 carries the `userId` of the finished login.
        assertTrue(u8.results.contains("4:" + login.getString("userId")));
    }

    @Test
    public void failedLoginAndNoNetworkGiveTheirCodes() throws Exception {
        init();
        saveSession("s-unknown", "alice01");
        // With the stub's session users cleared, the saved session "s-unknown" is not recognised
        // and login ends with code 5.
        GaldarelStub.sessionUsers.clear();
        u8.getUser().login();
        await(() -> last().startsWith("5:"));

        // With no active network, login fails at once with code 0, so the check needs no await.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        u8.getUser().login();
        assertEquals("0:The network now is unavailable", last());
    }

    @Test
    public void switchAccountAndLogoutReachU8() throws Exception {
        login();
        u8.getUser().switchLogin();
        // A switch gives exactly one logout callback and one logout request to /sdkapi.php before
        // a new login is asked for.
        await(() -> u8.logouts == 1 && StubServer.count("/sdkapi.php", "logout") == 1);
        saveSession("s-again", "alice01");
        u8.getUser().login();
        // A second login result means the switch was followed by a full login.
        await(() -> u8.loginResults.size() == 2);
        u8.getUser().logout();
        await(() -> u8.logouts == 2);
        u8.getPay().pay(params(6));
        // After logout, pay is refused with code 11 and the not-logged-in message.
        assertEquals("11:the user now is not logined.", last());
    }

    @Test
    public void payGoesThroughTheUnionOrderToThePayPageAndItsResult() throws Exception {
        login();
        u8.getPay().pay(params(6));
        // Pay first creates the union order, then opens the pay page in a `WebView`; waiting for
        // the page means the order exists.
        await(() -> SfrzToolsTest.webViewShowing() != null);
        // `setUp` cleared the orders, so the one key is this payment's order.
        String orderId = UnionStub.orders.keySet().iterator().next();
        // Price 6 maps to money 0.99, and the product id and CP order id pass through as
        // `callbackInfo` and `cporderid`.
        assertEquals("0.99|gem.pack|cp-1", UnionStub.orders.get(orderId).get("money") + "|"
                + UnionStub.orders.get(orderId).get("callbackInfo") + "|" + UnionStub.orders.get(orderId).get("cporderid"));
        WebView page = SfrzToolsTest.webViewShowing();
        // Builds the callback URL the pay page loads when payment ends, made from the API URL, the
        // order id and a trade number.
        String result = MarketAPI.API_URL + "&ac=zfb_callback-cporderid-" + orderId + "&out_trade_no=T1";
        // With result=success the callback yields code 10; without the result parameter, the next
        // call yields code 11.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, result + "&result=success");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, result);
        // Runs the callbacks posted to the main thread before reading the results.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[10:支付成功, 11:支付失败]", u8.results.subList(u8.results.size() - 2, u8.results.size()).toString());
        // The payment report is the first request with ac=payment; it names the order's uid as
        // "who" and the same 0.99.
        StubServer.Request report = StubServer.received.stream().filter(r -> "payment".equals(r.param("ac"))).findFirst().get();
        assertEquals(UnionStub.orders.get(orderId).get("uid") + "|0.99", report.param("who") + "|" + report.param("money"));
    }

    @Test
    public void payOutsideThePriceTableOrBeforeLoginFails() throws Exception {
        init();
        u8.getPay().pay(params(6));
        assertEquals("11:the user now is not logined.", last());
        login();
        // Price 7 gets no union order and fails with code 11.
        u8.getPay().pay(params(7));
        assertTrue(last(), last().startsWith("11:"));
        assertTrue(UnionStub.orders.isEmpty());
        // Making the union stub leave "orderid" out of its reply still records an order, but pay
        // ends with "11:支付失败" and no pay page opens.
        UnionStub.leftOut.add("orderid");
        u8.getPay().pay(params(6));
        await(() -> UnionStub.orders.size() == 1);
        await(() -> last().equals("11:支付失败"));
        assertNull(SfrzToolsTest.webViewShowing());
    }

    @Test
    public void loginAfterAFailedInitInitsAgain() throws Exception {
        // over the jingqi channel, whose init can run again
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("SFChannel", "jingqi");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A close state of "1" from the jingqi stub makes init fail and open the closed game's
        // page.
        JqStub.closeState = "1";
        u8.onCreate();
        // `onCreate` only starts `InitActivity`; building it from that intent is what runs the
        // channel init.
        Robolectric.buildActivity(InitActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        await(() -> u8.results.contains("2:sfrz sdk init failed"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction()); // the closed game's page
        // With the close state back to "0", login finds init not done and starts `InitActivity`
        // again.
        JqStub.closeState = "0";
        u8.getUser().login();
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(InitActivity.class.getName(), again.getComponent().getClassName());
        Robolectric.buildActivity(InitActivity.class, again).setup();
        await(() -> u8.results.contains("1:sfrz sdk init success"));
    }

    @Test
    public void exitAsksAndCancelKeepsTheGameRunning() throws Exception {
        init();
        u8.getUser().exit();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏确认", shadowOf(dialog).getTitle().toString());
        // The neutral button cancels the exit: the dialog closes and the activity keeps running.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    private void init() throws Exception {
        u8.onCreate();
        await(() -> u8.results.contains("1:sfrz sdk init success"));
    }

    private void login() throws Exception {
        init();
        saveSession("s-saved", "alice01");
        u8.getUser().login();
        await(() -> u8.loginResults.size() == 1);
    }

    private String last() {
        // Returns "" when nothing is recorded, so the `startsWith` and `equals` checks inside
        // `await` can run before the first result.
        return u8.results.isEmpty() ? "" : u8.results.get(u8.results.size() - 1);
    }

    private static PayParams params(int price) {
        // Only the price changes between tests; "cp-1" is the CP order id that the union order
        // must carry.
        return new PayParams(price, "gem.pack", "宝石", "60 宝石", "r7", "Hero", 12, "s3", "cp-1");
    }
}
