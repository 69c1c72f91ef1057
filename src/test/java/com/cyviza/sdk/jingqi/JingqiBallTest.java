/*
 * Robolectric tests of the jq float ball and the user center that open after a player logs in
 * through the jingqi channel. `setUp` registers a game activity and resets the static bind state
 * in `SdkConfig`. It then adds "player01" to `JqStub`, logs in through `JingqiLoginTest`'s form
 * and starts the game screen. The ball is reached through the static `SdkFlow.floatBall`, driven
 * with synthetic `MotionEvent`s, and its menu is read from its private `popupWindow`. Screens are
 * built from the intents the code starts: a ball tap opens the menu, a menu item opens
 * `UserCenterActivity`, and one of its rows opens the email or password screen. Server side
 * effects are checked against `JqStub`'s accounts and the last request body per path.
 */
package com.cyviza.sdk.jingqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvenor.jqgamesdk.ball.FloatBall;
import com.belvenor.jqgamesdk.ball.UserCenterActivity;
import com.belvenor.jqgamesdk.ball.email.BindOrUnbindEmailActivity;
import com.belvenor.jqgamesdk.ball.modifypwd.ModifyPwdActivity;
import com.belvenor.jqgamesdk.ball.request.RequestPermissionFragment;
import com.belvenor.jqgamesdk.common.SdkFlow;
import com.belvenor.jqgamesdk.config.SdkConfig;
import com.belvenor.jqgamesdk.login.LoginActivity;
import com.belvenor.jqgamesdk.utils.HashUtils;
import com.cyviza.sdk.UnionSDKManager;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.GraphRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import stub.JqStub;

/** The jq float ball and user center, after a login through the jingqi channel as a game does it. */
@RunWith(RobolectricTestRunner.class)
public class JingqiBallTest {

    /** The game's own activity, declared in its manifest. */
    public static class GameActivity extends Activity {
    }

    /**
     * Shares `JingqiLoginTest`'s app, game, helpers and `loginResult`; its `setUp` is run from
     * this class's `setUp`.
     */
    private final JingqiLoginTest login = new JingqiLoginTest();
    /**
     * The game screen whose lifecycle steps decide whether the ball is shown.
     */
    private ActivityController<GameActivity> game;

    @Before
    public void setUp() throws Exception {
        // Registers `GameActivity` with the package manager, so it counts as an activity the app
        // declares.
        ActivityInfo info = new ActivityInfo();
        info.name = GameActivity.class.getName();
        info.packageName = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
        login.setUp();
        // Mailed codes, bind flags and the bound email are static, so they are reset before each
        // login.
        JqStub.codes.clear();
        SdkConfig.isBindEmail = false;
        SdkConfig.isBindFacebook = false;
        SdkConfig.email = "";
        JingqiLoginTest.addAccount("player01", "secret1", "");
        login.loginWithForm("player01", "secret1");
        // The game screen starts after login, as a game does.
        game = Robolectric.buildActivity(GameActivity.class).setup();
    }

    @Test
    public void ballDragsSnapsToNearerEdgeAndHalfHides() throws Exception {
        // The same layout params object is read again after each touch, so the checks rely on the
        // ball changing it in place.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball().getLayoutParams();
        int screenWidth = login.app.getResources().getDisplayMetrics().widthPixels;
        // Drags from the top left to 40 px short of the right edge at y 200, which is nearer the
        // right edge.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, screenWidth - 40, 200);
        touch(MotionEvent.ACTION_UP, screenWidth - 40, 200);
        int normalWidth = params.width;
        // On release the ball sits flush right, so x is screen width minus ball width; with a 480
        // px screen and a 96 px ball, x is 384.
        assertEquals(screenWidth - normalWidth, params.x);
        // The ball is centred on the finger's y: with a height of 96, y is 200 - 48 = 152.
        assertEquals(200 - params.height / 2, params.y);
        // A drag never opens the menu, so the popup is still unset.
        assertNull(ReflectionHelpers.getField(ball(), "popupWindow"));

        // After a delay the ball narrows to half-hide, stays flush right and switches to the
        // right-hand hidden drawable.
        JingqiLoginTest.waitUntil(() -> params.width < normalWidth);
        assertTrue(params.width < normalWidth);
        assertEquals(screenWidth - params.width, params.x);
        assertEquals(login.id("iv_hide_right", "drawable"), shadowOf(ball().getDrawable()).getCreatedFromResId());

        // Pressing the hidden ball restores its full width at once, before any move.
        touch(MotionEvent.ACTION_DOWN, screenWidth - 5, 200);
        assertEquals(normalWidth, params.width);
        // Released at x 60, in the left half, the ball snaps to the left edge, where x is 0.
        touch(MotionEvent.ACTION_MOVE, 60, 300);
        touch(MotionEvent.ACTION_UP, 60, 300);
        assertEquals(0, params.x);
    }

    @Test
    public void ballMenuHidesItselfOrOpensFacebookPage() throws Exception {
        PopupWindow menu = tapBall();
        // The hide item closes the menu but leaves the ball on screen.
        login.click(menu.getContentView(), "iv_whale_2");
        assertFalse(menu.isShowing());
        assertEquals(View.VISIBLE, ball().getVisibility());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball().getLayoutParams();
        int normalWidth = params.width;
        // A press and move without release, kept past `hide_float_ball_delay` plus 500 ms, leaves
        // the ball at full width, so it does not half-hide while held.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 200, 300);
        Thread.sleep(login.app.getResources().getInteger(login.id("hide_float_ball_delay", "integer")) + 500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(normalWidth, params.width);
        touch(MotionEvent.ACTION_UP, 10, 300);

        menu = tapBall();
        // The Facebook item closes the menu, hides the ball and opens the page with `ACTION_VIEW`.
        login.click(menu.getContentView(), "ll_fb");
        assertFalse(menu.isShowing());
        assertEquals(View.GONE, ball().getVisibility());
        Intent page = shadowOf(login.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.facebook.com/jqgame", page.getDataString());
    }

    @Test
    public void ballHiddenOnSdkScreensAndInBackgroundShownOnGame() {
        assertEquals(View.VISIBLE, ball().getVisibility());
        // Any SDK screen, here the password screen, hides the ball until the game resumes.
        Robolectric.buildActivity(ModifyPwdActivity.class).setup();
        assertEquals(View.GONE, ball().getVisibility());
        game.pause().resume();
        assertEquals(View.VISIBLE, ball().getVisibility());

        // Stopping the game while its process still counts as foreground keeps the ball visible.
        game.pause().stop();
        assertEquals(View.VISIBLE, ball().getVisibility());
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                login.app.getPackageName(), android.os.Process.myPid(), null);
        // Marking the app's process as `IMPORTANCE_CACHED` makes the next stop count as going to
        // the background, which hides the ball until the game resumes.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) login.app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        game.restart().start().resume().pause().stop();
        assertEquals(View.GONE, ball().getVisibility());
        game.restart().start().resume();
        assertEquals(View.VISIBLE, ball().getVisibility());
    }

    @Test
    public void userCenterShowsAccountAndBindStateAndWebTabs() throws Exception {
        // An email on the stub account makes the bind check report email as bound.
        JqStub.accounts.get("player01").put("email", "p1@mail.example");
        String uid = JqStub.accounts.get("player01").get("uid");
        UserCenterActivity center = openFromMenu("ll_person").get();
        // The email row is filled in only when the `checkBind` reply arrives, so the test waits
        // for it.
        JingqiLoginTest.waitUntil(() -> login.text("binding_text").equals(text(center, "email_center_tv")));
        assertEquals("player01", text(center, "uid_center_tv"));
        assertEquals(login.text("binding_text"), text(center, "email_center_tv"));
        assertEquals(login.text("user_center_binding_text"), text(center, "facebook_state"));
        // The bind check names the account by its uid in the request body.
        assertEquals(uid, body("/jq/checkBind").getString("uid"));

        // The gift tab sets the toolbar title and loads the gift list with the uid and the default
        // locale's language, "en".
        login.click(view(center), "gift_bottom_ll");
        assertEquals(login.text("gift_center"), text(center, "toolbar_tv"));
        Uri gift = Uri.parse(loaded(center, "giftFragment"));
        assertEquals("/resetPass/gift-list.html", gift.getPath());
        assertEquals(uid, gift.getQueryParameter("uid"));
        assertEquals("en", gift.getQueryParameter("language"));
        assertEquals(1, backAfterTwoLinks(center, "giftFragment"));

        login.click(view(center), "cs_ll");
        assertEquals(login.text("cs_center"), text(center, "toolbar_tv"));
        assertEquals("https://app.vendor.example/resetPass/service.html?language=en", loaded(center, "csFragment"));
        assertEquals(1, backAfterTwoLinks(center, "csFragment"));
        // Loading a URL built from `close_customer_services`, with a query added, finishes the
        // user center.
        WebView page = (WebView) ((Fragment) ReflectionHelpers.getField(center, "csFragment")).getView();
        assertFalse(center.isFinishing());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, login.text("close_customer_services") + "?from=page");
        assertTrue(center.isFinishing());
    }

    @Test
    public void giftPageCarriesTheAccountNowLoggedIn() throws Exception {
        openFromMenu("ll_gift");
        JingqiLoginTest.addAccount("player02", "secret2", "");
        // Switches to player02 through the saved-account dialog; resuming the game afterwards
        // brings back the ball that the login screens hid.
        submit(switchAccount(), "player02", "secret2");
        JingqiLoginTest.waitUntil(() -> login.loginResult != null);
        game.pause().resume();
        // The "zh-rCN" locale is sent as the language tag "zh-Hans-CN".
        RuntimeEnvironment.setQualifiers("zh-rCN");

        UserCenterActivity center = openFromMenu("ll_gift").get();
        Uri gift = Uri.parse(loaded(center, "giftFragment"));
        // The gift page opened after the switch carries player02's uid.
        assertEquals(JqStub.accounts.get("player02").get("uid"), gift.getQueryParameter("uid"));
        assertEquals("zh-Hans-CN", gift.getQueryParameter("language"));
        login.click(view(center), "cs_ll");
        assertEquals("zh-Hans-CN", Uri.parse(loaded(center, "csFragment")).getQueryParameter("language"));
    }

    @Test
    public void bindEmailWithMailedCodeThenUnbind() throws Exception {
        ActivityController<UserCenterActivity> center = openFromMenu("ll_person");
        // Waits until the center has made its one bind check before opening the email row.
        JingqiLoginTest.waitUntil(() -> JingqiLoginTest.requests("/jq/checkBind") == 1);
        Activity bind = openFrom(center.get(), "rl_binding_email", BindOrUnbindEmailActivity.class);
        // With no email bound, the screen offers binding.
        assertEquals(login.text("binding_button"), text(bind, "binding_email_bt"));
        submitEmail(bind, "p1@mail.example");
        assertEquals(login.text("bing_success"), ShadowToast.getTextOfLatestToast());
        assertEquals("p1@mail.example", JqStub.accounts.get("player01").get("email"));
        // Pausing and resuming the center re-reads the bind state, so the email row now shows it
        // as bound.
        center.pause().resume();
        assertEquals(login.text("binding_text"), text(center.get(), "email_center_tv"));

        Activity unbind = openFrom(center.get(), "rl_binding_email", BindOrUnbindEmailActivity.class);
        // With an email bound, the same screen offers unbinding.
        assertEquals(login.text("untie_button"), text(unbind, "binding_email_bt"));
        submitEmail(unbind, "p1@mail.example");
        assertEquals(login.text("unbing_success"), ShadowToast.getTextOfLatestToast());
        assertEquals("", JqStub.accounts.get("player01").get("email"));
        // The code request on the unbind path sends "2" as vt.
        assertEquals("2", body("/jq/sendVerificationCode").getString("vt"));
        center.pause().resume();
        assertEquals(login.text("user_center_binding_text"), text(center.get(), "email_center_tv"));
    }

    @Test
    public void emailScreenChecksInputAndShowsServerRefusals() throws Exception {
        Activity bind = openFrom(openFromMenu("ll_person").get(), "rl_binding_email", BindOrUnbindEmailActivity.class);
        // Empty and malformed emails and a missing code are refused on the device with toasts, and
        // no request is sent.
        login.click(view(bind), "get_verification_code_btn");
        assertEquals(login.text("put_email_edittext"), ShadowToast.getTextOfLatestToast());
        login.type(view(bind), "input_email_et", "p1@mail");
        login.click(view(bind), "binding_email_bt");
        assertEquals(login.text("not_email"), ShadowToast.getTextOfLatestToast());
        login.type(view(bind), "input_email_et", "p1@mail.example");
        login.click(view(bind), "binding_email_bt");
        assertEquals(login.text("please_enter_verification_code"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, JingqiLoginTest.requests("/jq/sendVerificationCode") + JingqiLoginTest.requests("/jq/bindEmail"));

        // Asking a code for a malformed email sends a request: the button is disabled while it
        // runs, and the refusal toast appears.
        login.type(view(bind), "input_email_et", "p1@mail");
        login.click(view(bind), "get_verification_code_btn");
        assertFalse(bind.findViewById(login.id("get_verification_code_btn", "id")).isEnabled());
        waitForToast("email_type_error");
        login.type(view(bind), "input_email_et", "p1@mail.example");
        // A wrong code is refused: the email stays unset and the screen stays open.
        login.type(view(bind), "verification_code_et", "123456");
        login.click(view(bind), "binding_email_bt");
        waitForToast("not_verification");
        assertEquals("", JqStub.accounts.get("player01").get("email"));
        assertFalse(bind.isFinishing());
    }

    @Test
    public void changePasswordSendsHashesAndNextLoginTakesNewOne() throws Exception {
        Activity modify = openFrom(openFromMenu("ll_person").get(), "rl_password", ModifyPwdActivity.class);
        typePasswords(modify, "secret1", "secret9", "secret9");
        waitForToast("modify_pwd_success");
        JSONObject body = body("/jq/modifyPwd");
        // Both the old and new passwords travel as `HashUtils.encrypt` values, never as typed.
        assertEquals(HashUtils.encrypt("secret1"), body.getString("oldPwd"));
        assertEquals(HashUtils.encrypt("secret9"), body.getString("newPwd"));
        // A successful change leaves the password screen open.
        assertFalse(modify.isFinishing());

        LoginActivity again = switchAccount();
        submit(again, "player01", "secret1");
        // After the change the old password is refused and the new one logs in.
        waitForToast("account_or_pwd_error");
        submit(again, "player01", "secret9");
        JingqiLoginTest.waitUntil(() -> login.loginResult != null);
        assertNotNull(login.loginResult);
    }

    @Test
    public void changePasswordChecksInputAndOldPassword() throws Exception {
        Activity modify = openFrom(openFromMenu("ll_person").get(), "rl_password", ModifyPwdActivity.class);
        // An empty new password, a five-letter one and a mismatched repeat are each refused on the
        // device; `modifyPwd` is never called.
        typePasswords(modify, "secret1", "", "secret9");
        assertEquals(login.text("please_enter_the_pwd"), ShadowToast.getTextOfLatestToast());
        typePasswords(modify, "secret1", "short", "short");
        assertEquals(login.text("pwd_length"), ShadowToast.getTextOfLatestToast());
        typePasswords(modify, "secret1", "secret9", "secret8");
        assertEquals(login.text("pwd_error"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, JingqiLoginTest.requests("/jq/modifyPwd"));

        // A wrong old password gets past local checks but is refused, and the stored hash stays
        // that of "secret1".
        typePasswords(modify, "secret2", "secret9", "secret9");
        waitForToast("old_pwd_error");
        assertEquals(HashUtils.encrypt("secret1"), JqStub.accounts.get("player01").get("pwd"));
    }

    @Test
    public void facebookBindFromUserCenter() throws Exception {
        UserCenterActivity center = openFromMenu("ll_person").get();
        JingqiLoginTest.waitUntil(() -> JingqiLoginTest.requests("/jq/checkBind") == 1);
        login.click(view(center), "rl_binding_facebook");
        // Completes the Facebook sign-in that the bind row started.
        JingqiLoginTest.signInWithFacebook(center);
        JingqiLoginTest.waitUntil(() -> login.text("binding_text").equals(text(center, "facebook_state")));
        assertEquals(login.text("binding_text"), text(center, "facebook_state"));
        AccessToken token = AccessToken.getCurrentAccessToken();
        // The bound account keeps the token's user id; the request sends the token and the
        // account's uid.
        assertEquals(token.getUserId(), JqStub.accounts.get("player01").get("fbUserId"));
        JSONObject body = body("/jq/bindFb");
        assertEquals(token.getToken(), body.getString("fbToken"));
        assertEquals(JqStub.accounts.get("player01").get("uid"), body.getString("uid"));

        // Once Facebook is bound, tapping the row again starts no sign-in.
        shadowOf(center).clearNextStartedActivities();
        login.click(view(center), "rl_binding_facebook");
        assertNull(shadowOf(center).getNextStartedActivityForResult());
    }

    @Test
    public void facebookBindCancelledOrTakenBindsNothing() throws Exception {
        // Builds the sign-in screen once only to read the user id its result carries, then gives
        // that id to a second account so player01's bind hits an id already in use.
        Activity signIn = Robolectric.buildActivity(FacebookActivity.class).setup().get();
        Map<String, String> other = new HashMap<>(JqStub.accounts.get("player01"));
        other.put("uid", "600001");
        other.put("userName", "player02");
        other.put("fbUserId", shadowOf(signIn).getResultIntent().getStringExtra("user_id"));
        JqStub.accounts.put("player02", other);
        UserCenterActivity center = openFromMenu("ll_person").get();
        JingqiLoginTest.waitUntil(() -> JingqiLoginTest.requests("/jq/checkBind") == 1);

        // A cancelled sign-in sends no bind request.
        FacebookActivity.cancelNext = true;
        login.click(view(center), "rl_binding_facebook");
        JingqiLoginTest.signInWithFacebook(center);
        assertEquals(0, JingqiLoginTest.requests("/jq/bindFb"));

        // A failed graph request shows `network_exception` and sends no bind request.
        GraphRequest.failNext = true;
        login.click(view(center), "rl_binding_facebook");
        JingqiLoginTest.signInWithFacebook(center);
        waitForToast("network_exception");
        assertEquals(0, JingqiLoginTest.requests("/jq/bindFb"));

        // The taken id is refused with `facebook_is_used`; the row stays unbound and player01 gets
        // no Facebook id.
        login.click(view(center), "rl_binding_facebook");
        JingqiLoginTest.signInWithFacebook(center);
        waitForToast("facebook_is_used");
        assertEquals(login.text("user_center_binding_text"), text(center, "facebook_state"));
        assertNull(JqStub.accounts.get("player01").get("fbUserId"));
    }

    @Test
    public void overlayPermissionScreenOpensSettingsThenShowsBall() throws Exception {
        UnionSDKManager.getInstance(login.game).logout();
        // With overlay drawing refused, the next login ends on the permission screen instead of
        // showing the ball.
        ShadowSettings.setCanDrawOverlays(false);
        login.loginResult = null;
        LoginActivity again = login.startLogin().get();
        // Lets the login screen's delayed steps run before checking the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        JingqiLoginTest.waitUntil(() -> login.loginResult != null);
        assertTrue(login.top(again) instanceof RequestPermissionFragment);
        assertNull(ball());

        // The authorise button opens the overlay settings for this package, for a result, and
        // keeps the login screen open.
        login.click(login.top(again).getView(), "authorized_btn");
        ShadowActivity.IntentForResult settings = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals("package:" + login.app.getPackageName(), settings.intent.getDataString());
        assertFalse(again.isFinishing());
        // Once overlays are allowed and the settings result comes back, the login screen finishes
        // and the ball appears.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(again).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertTrue(again.isFinishing());
        assertEquals(View.VISIBLE, ball().getVisibility());
    }

    private static FloatBall ball() {
        // Null until a login has created the ball.
        return ReflectionHelpers.getStaticField(SdkFlow.class, "floatBall");
    }

    private static void touch(int action, int x, int y) {
        // Down and event times are 0; the event goes back to the pool after dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        ball().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps the ball once the last tap's click_again_delay_duration has passed; returns its menu. */
    private static PopupWindow tapBall() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A down and up at the same point count as a tap, not a drag, so the menu opens.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
        PopupWindow menu = ReflectionHelpers.getField(ball(), "popupWindow");
        assertTrue(menu.isShowing());
        return menu;
    }

    /** Opens the user center through the ball's menu item, as the player does on the game's screen. */
    private ActivityController<UserCenterActivity> openFromMenu(String item) {
        login.click(tapBall().getContentView(), item);
        // The menu item starts the user center from the application context, so the intent is read
        // from the application's shadow.
        Intent intent = shadowOf(login.app).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UserCenterActivity.class, intent).setup();
    }

    /** Logs out, then opens the login form through the saved account's "switch account". */
    private LoginActivity switchAccount() {
        UnionSDKManager.getInstance(login.game).logout();
        login.loginResult = null;
        LoginActivity again = login.startLogin().get();
        // The saved-account dialog is the latest dialog; its switch button leads to the login
        // form.
        login.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "switch_account_btn");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return again;
    }

    private void submit(LoginActivity form, String account, String pwd) {
        login.submitForm(form, account, pwd);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Clicks a row of the user center and brings up the screen it starts. */
    private <T extends Activity> T openFrom(UserCenterActivity center, String row, Class<T> screen) {
        login.click(view(center), row);
        // Rows start their screens from the user center itself, so its shadow holds the intent.
        Intent intent = shadowOf(center).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Asks a code for the email, then submits it with the code the stand-in mailed. */
    private void submitEmail(Activity screen, String email) throws InterruptedException {
        login.type(view(screen), "input_email_et", email);
        login.click(view(screen), "get_verification_code_btn");
        waitForToast("send");
        // Types the code `JqStub` stored for this email when it handled the code request.
        login.type(view(screen), "verification_code_et", JqStub.codes.get(email));
        login.click(view(screen), "binding_email_bt");
        // The screen finishes only on success, so waiting for that is the success check.
        JingqiLoginTest.waitUntil(screen::isFinishing);
        assertTrue(screen.isFinishing());
    }

    private void typePasswords(Activity screen, String old, String fresh, String repeat) {
        login.type(view(screen), "input_old_password_et", old);
        login.type(view(screen), "input_password_et", fresh);
        login.type(view(screen), "repeat_input_password_et", repeat);
        login.click(view(screen), "confirm_bt");
    }

    private void waitForToast(String name) throws InterruptedException {
        // Toasts are compared by the text of the named string resource, so a change of locale is
        // followed.
        JingqiLoginTest.waitUntil(() -> login.text(name).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(login.text(name), ShadowToast.getTextOfLatestToast());
    }

    /** Checks the tab's page refuses plain-HTTP content, follows two links on it, then presses back once; returns how many pages it went back. */
    private static int backAfterTwoLinks(UserCenterActivity center, String tab) {
        WebView page = (WebView) ((Fragment) ReflectionHelpers.getField(center, tab)).getView();
        // The tab's page must never load plain-HTTP content inside an HTTPS page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        ShadowWebView web = shadowOf(page);
        // Three history entries, the loaded page and two anchors, leave room to go back more than
        // once.
        web.pushEntryToHistory(web.getLastLoadedUrl());
        web.pushEntryToHistory(web.getLastLoadedUrl() + "#first");
        web.pushEntryToHistory(web.getLastLoadedUrl() + "#second");
        // Robolectric's WebView hands no key to its listener, so the press goes to the listener itself.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "mListenerInfo"), "mOnKeyListener");
        assertTrue(keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        // A full press, down then up, should call `goBack` once; the caller expects 1.
        return web.getGoBackInvocations();
    }

    private String loaded(UserCenterActivity center, String tab) {
        Fragment fragment = ReflectionHelpers.getField(center, tab);
        return shadowOf((WebView) fragment.getView()).getLastLoadedUrl();
    }

    private String text(Activity activity, String name) {
        return ((TextView) activity.findViewById(login.id(name, "id"))).getText().toString();
    }

    private static View view(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static JSONObject body(String path) throws Exception {
        // Takes the last request to the path; its JSON wraps the fields in a "body" object.
        return new JSONObject(JingqiLoginTest.last(path).body).getJSONObject("body");
    }
}
