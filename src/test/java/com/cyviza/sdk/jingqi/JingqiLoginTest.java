/*
 * Runs the jingqi login flows end to end against StubServer. setUp resets the SDK singletons and
 * the static fields of SdkFlow, clears JqStub.accounts and the recorded requests, and finishes a
 * real init through InitActivity before each test. Tests start LoginActivity through
 * UnionSDKManager.login, then fill in and click views found by resource name. They then poll with
 * waitUntil and check loginListener's fields, toasts, dialogs, the fragment in content_fl, and the
 * requests StubServer recorded. addAccount, requests, last, waitUntil and signInWithFacebook are
 * static so other tests can share them; JingqiInitExitTest imports last and waitUntil.
 */
package com.cyviza.sdk.jingqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.belvenor.jqgamesdk.ball.request.RequestPermissionFragment;
import com.belvenor.jqgamesdk.common.SdkFlow;
import com.belvenor.jqgamesdk.init.InitActivity;
import com.belvenor.jqgamesdk.login.LoginActivity;
import com.belvenor.jqgamesdk.login.first.FirstLoginFragment;
import com.belvenor.jqgamesdk.utils.HashUtils;
import com.belvenor.jqgamesdk.utils.SpUtils;
import com.belvenor.jqgamesdk.view.LoggingInDialog;
import com.cyviza.sdk.SfrzChannelTest;
import com.cyviza.sdk.UnionSDKManager;
import com.cyviza.sdk.listener.LoginResult;
import com.cyviza.sdk.listener.OnInitListener;
import com.cyviza.sdk.listener.OnLoginListener;
import com.cyviza.sdk.listener.OnLogoutListener;
import com.cyviza.sdk.listener.OnPaymentListener;
import com.cyviza.sdk.listener.PaymentResult;
import com.cyviza.sdk.utils.TrackingIOReporter;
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
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.JqStub;
import stub.StubServer;

/** Login, register, forgotten password, Facebook, role upload and logout of the jingqi channel. */
@RunWith(RobolectricTestRunner.class)
public class JingqiLoginTest {

    Application app;
    Activity game;
    /**
     * Set only by the init listener in setUp, which waits for it before any test runs.
     */
    private boolean initialized;
    /**
     * Null until a login succeeds; tests set it back to null before a second login so that
     * waitUntil sees the new result and not the old one.
     */
    LoginResult loginResult;
    /**
     * Keeps only the message; the failure code is dropped, and tests only check that it became
     * non-null.
     */
    private String loginFailure;

    private final OnLoginListener loginListener = new OnLoginListener() {
        public void onLoginSuccess(LoginResult result) {
            loginResult = result;
        }

        public void onLoginFailure(int code, String msg) {
            loginFailure = msg;
        }
    };

    @Before
    public void setUp() throws Exception {
        SfrzChannelTest.settle();
        StubServer.start();
        // received and accounts are static and shared by every test, so both are emptied;
        // addAccount's uid count then starts again at 500000.
        StubServer.received.clear();
        JqStub.accounts.clear();
        JqStub.closeState = "0";
        JqStub.updateState = "0";
        ReflectionHelpers.setStaticField(UnionSDKManager.class, "instance", null);
        ReflectionHelpers.setStaticField(TrackingIOReporter.class, "instance", null);
        // Saved-login state, the floating ball and the logged-in flag in these statics would
        // otherwise carry over to the next test and change how its login goes.
        ReflectionHelpers.setStaticField(SpUtils.class, "instance", null);
        ReflectionHelpers.setStaticField(SdkFlow.class, "floatBall", null);
        ReflectionHelpers.setStaticField(SdkFlow.class, "loggedIn", false);
        // Facebook sign-in succeeds unless a test asks for a cancel.
        FacebookActivity.cancelNext = false;
        // Overlays are allowed by default, so a login ends without the permission fragment;
        // missingOverlayPermissionAsksFirstAndKeepsDontRemind turns this off.
        ShadowSettings.setCanDrawOverlays(true);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("SFChannel", "jingqi");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test starts after a finished init: the listener flag, then InitActivity through
        // setup, then the wait.
        UnionSDKManager.getInstance(game).init(game, new OnInitListener() {
            public void onSuccess() {
                initialized = true;
            }

            public void onFailure(String msg) {
            }
        });
        Robolectric.buildActivity(InitActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        waitUntil(() -> initialized);
        // waitUntil gives up without failing, so the flag is asserted here.
        assertTrue(initialized);
    }

    @Test
    public void formChecksAccountAndPasswordBeforeSending() throws Exception {
        LoginActivity login = startLogin().get();
        // Each bad form must show its own toast and send nothing: "a b" has a space, the empty
        // password is missing, and "12345" has five characters, while "secret1" with seven passes
        // in other tests.
        submitForm(login, "a b", "secret1");
        assertEquals(text("please_enter_correct_account"), ShadowToast.getTextOfLatestToast());
        submitForm(login, "player01", "");
        assertEquals(text("please_enter_the_pwd"), ShadowToast.getTextOfLatestToast());
        submitForm(login, "player01", "12345");
        assertEquals(text("pwd_length"), ShadowToast.getTextOfLatestToast());
        // No dialog means the LoggingInDialog was never shown.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, requests("/jq/login"));
    }

    @Test
    public void formLoginReachesGameAfterUnionCheckAndShowsBall() throws Exception {
        addAccount("player01", "secret1", "");
        LoginActivity login = startLogin().get();
        submitForm(login, "player01", "secret1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoggingInDialog && dialog.isShowing());
        // While the logging-in dialog is up, the form fragment is hidden.
        assertTrue(top(login).isHidden());

        // idleFor moves the main looper clock ahead by one second so delayed posts run, and the
        // poll then waits for the server's answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> loginResult != null);
        assertNotNull(loginResult);
        // One unionapi.php login call shows the union check ran before the game was told.
        assertEquals(1, StubServer.count("/unionapi.php", "login"));
        assertFalse(dialog.isShowing());
        assertTrue(login.isFinishing());
        // A non-null floatBall means the floating ball was created after login.
        assertNotNull(ReflectionHelpers.getStaticField(SdkFlow.class, "floatBall"));
    }

    @Test
    public void missingOverlayPermissionAsksFirstAndKeepsDontRemind() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        addAccount("player01", "secret1", "");
        // With overlays refused, the login doesn't finish and shows RequestPermissionFragment on
        // top.
        ActivityController<LoginActivity> login = loginWithForm("player01", "secret1");
        assertFalse(login.get().isFinishing());
        assertTrue(top(login.get()) instanceof RequestPermissionFragment);
        // The order matters: "don't remind" is ticked before refusing, so the choice is kept.
        click(top(login.get()).getView(), "no_remind_again_ll");
        click(top(login.get()).getView(), "refuse_btn");
        assertTrue(login.get().isFinishing());
        login.destroy();

        // The second login uses the saved account with no form; it asks nothing and shows no ball,
        // which shows the choice lasted.
        loginResult = null;
        LoginActivity again = startLogin().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> loginResult != null);
        assertTrue(again.isFinishing());
        assertNull(top(again));
        assertNull(ReflectionHelpers.getStaticField(SdkFlow.class, "floatBall"));
    }

    @Test
    public void wrongPasswordGivesToastFormAgainAndFailureToGame() throws Exception {
        addAccount("player01", "secret1", "");
        LoginActivity login = startLogin().get();
        // A valid account with the wrong password, "secret2".
        submitForm(login, "player01", "secret2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> loginFailure != null);
        assertEquals(text("account_or_pwd_error"), ShadowToast.getTextOfLatestToast());
        // The form comes back, the dialog is gone and the activity stays open for another try.
        assertFalse(top(login).isHidden());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(loginResult);
        assertFalse(login.isFinishing());
    }

    @Test
    public void savedAccountLogsInWithoutFormOrSwitches() throws Exception {
        addAccount("player01", "secret1", "");
        // The first form login saves the account for the next one.
        loginWithForm("player01", "secret1");

        loginResult = null;
        LoginActivity again = startLogin().get();
        assertNull(top(again));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoggingInDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> loginResult != null);
        // The second login sent its own /jq/login, making two.
        assertEquals(2, requests("/jq/login"));
        assertTrue(again.isFinishing());

        LoginActivity third = startLogin().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking switch during the auto login's dialog stops it; after two seconds there is
        // still no third /jq/login and the first-login form is on top.
        click(dialog.getWindow().getDecorView(), "switch_account_btn");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(dialog.isShowing());
        assertTrue(top(third) instanceof FirstLoginFragment);
        assertEquals(2, requests("/jq/login"));
    }

    @Test
    public void registerMakesAccountAndLogsIn() throws Exception {
        // player01 already exists, so the first valid register answers account_exist.
        addAccount("player01", "secret1", "");
        LoginActivity login = startLogin().get();
        click(top(login).getView(), "register_account_tv");
        View form = top(login).getView();
        type(form, "account_et", "player01");
        type(form, "pwd_et", "secret1");
        type(form, "email_et", "not-an-email");
        click(form, "register_btn");
        // A bad email is caught before any request is sent.
        assertEquals(text("please_enter_correct_email"), ShadowToast.getTextOfLatestToast());
        type(form, "email_et", "p1@mail.example");
        click(form, "register_btn");
        waitUntil(() -> text("account_exist").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text("account_exist"), ShadowToast.getTextOfLatestToast());
        // With 30013 for every answer, register fails and the button is enabled again. The value
        // is cleared before the assertions so it can't leak into later tests.
        JqStub.refuseAll = "30013";
        click(form, "register_btn");
        waitUntil(() -> form.findViewById(id("register_btn", "id")).isEnabled());
        JqStub.refuseAll = null;
        assertTrue(form.findViewById(id("register_btn", "id")).isEnabled());
        assertEquals(text("register_fail"), ShadowToast.getTextOfLatestToast());

        // A new name with the same password and email registers and then logs in.
        type(form, "account_et", "player02");
        click(form, "register_btn");
        waitUntil(() -> loginResult != null);
        assertNotNull(loginResult);
        assertEquals("p1@mail.example", JqStub.accounts.get("player02").get("email"));
        // The stored password equals HashUtils.encrypt("secret1"), so the SDK sends the hash and
        // not the plain text.
        assertEquals(HashUtils.encrypt("secret1"), JqStub.accounts.get("player02").get("pwd"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgottenPasswordSendsAccountAndEmail() throws Exception {
        addAccount("player01", "secret1", "p1@mail.example");
        LoginActivity login = startLogin().get();
        click(top(login).getView(), "forget_pwd_tv");
        View form = top(login).getView();
        type(form, "account_et", "player01");
        // An email that doesn't match the account's gets account_email_no_matcher; the matching
        // one gets submit_success.
        type(form, "email_et", "other@mail.example");
        click(form, "submit_btn");
        waitUntil(() -> text("account_email_no_matcher").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text("account_email_no_matcher"), ShadowToast.getTextOfLatestToast());

        type(form, "email_et", "p1@mail.example");
        click(form, "submit_btn");
        waitUntil(() -> text("submit_success").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text("submit_success"), ShadowToast.getTextOfLatestToast());
        // The last /jq/submitAccount body carries the account name and the email that matched.
        JSONObject body = new JSONObject(last("/jq/submitAccount").body).getJSONObject("body");
        assertEquals("player01", body.getString("userName"));
        assertEquals("p1@mail.example", body.getString("email"));
    }

    @Test
    public void facebookSignInLogsInByFusionAndLaterByToken() throws Exception {
        LoginActivity login = startLogin().get();
        // Three sign-ins in a row: cancelled (toast, form back), then a failed GraphRequest (form
        // back, no verify call), then one that succeeds.
        FacebookActivity.cancelNext = true;
        click(top(login).getView(), "fb_login_iv");
        signInWithFacebook(login);
        assertEquals(text("cancel_facebook_login"), ShadowToast.getTextOfLatestToast());
        assertFalse(top(login).isHidden());
        GraphRequest.failNext = true;
        click(top(login).getView(), "fb_login_iv");
        signInWithFacebook(login);
        assertFalse(top(login).isHidden());
        // No /jq/fbLoginVerify yet, since neither failed sign-in got as far as verifying.
        assertEquals(0, requests("/jq/fbLoginVerify"));

        click(top(login).getView(), "fb_login_iv");
        signInWithFacebook(login);
        waitUntil(() -> loginResult != null);
        assertNotNull(loginResult);
        String userId = AccessToken.getCurrentAccessToken().getUserId();
        // Success is checked on the server side too: an account named "fb" plus the Facebook user
        // id, and a verify body carrying the current access token and a non-empty businessToken.
        assertTrue(JqStub.accounts.containsKey("fb" + userId));
        JSONObject body = new JSONObject(last("/jq/fbLoginVerify").body).getJSONObject("body");
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), body.getString("token"));
        assertFalse(body.getString("businessToken").isEmpty());

        // The next login needs no screen and goes through a single /jq/checkToken with the saved
        // token.
        loginResult = null;
        startLogin();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> loginResult != null);
        assertNotNull(loginResult);
        assertEquals(1, requests("/jq/checkToken"));
    }

    @Test
    public void roleInfoAfterLoginIsRecordedFieldByField() throws Exception {
        addAccount("player01", "secret1", "");
        loginWithForm("player01", "secret1");
        // Roles are filed by uid on the server, so the uid is read from the account made above.
        String uid = JqStub.accounts.get("player01").get("uid");
        // Checked by position: "s3" lands in gameServerId, "12" in roleLev and "Hero" in roleName.
        UnionSDKManager.getInstance(game).submitRoleInfo("r1", "Hero", "12", "s3", "Server 3", "2", "party", "t1", "t2");
        waitUntil(() -> JqStub.roles.containsKey(uid));
        JSONObject role = JqStub.roles.get(uid);
        assertEquals("s3", role.getString("gameServerId"));
        assertEquals("12", role.getString("roleLev"));
        assertEquals("Hero", role.getString("roleName"));
    }

    @Test
    public void logoutRemovesBallAndRefusesPayUntilNextLogin() throws Exception {
        addAccount("player01", "secret1", "");
        loginWithForm("player01", "secret1");
        final String[] logout = {null};
        UnionSDKManager.getInstance(game).setLogoutListener(new OnLogoutListener() {
            public void onLogoutSuccess(int code, String msg) {
                logout[0] = msg;
            }

            public void onLogoutFailure(int code, String msg) {
            }
        });
        UnionSDKManager.getInstance(game).logout();
        // No idle is run before this check, so the logout listener is called from within logout.
        assertNotNull(logout[0]);
        assertNull(ReflectionHelpers.getStaticField(SdkFlow.class, "floatBall"));

        // After logout, pay creates no pay_order on the server and starts no activity, even after
        // the looper is idled.
        UnionSDKManager.getInstance(game).pay("r1", "Hero", "12", 6f, "s3", "Gems", "60 gems", "cp1", "info",
                new OnPaymentListener() {
                    public void onPaySuccess(PaymentResult result) {
                    }

                    public void onPayFailure(int code, String msg) {
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, StubServer.count("/unionapi.php", "pay_order"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    ActivityController<LoginActivity> startLogin() {
        // Takes the LoginActivity intent that login started from the game's shadow, runs it
        // through setup, and idles so the first fragment or the auto-login dialog is in place
        // before the caller looks.
        UnionSDKManager.getInstance(game).login(false, loginListener);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /**
     * Starts a login, submits the form, moves the clock ahead one second and waits for success;
     * the controller is returned so callers can look at the activity or destroy it.
     */
    ActivityController<LoginActivity> loginWithForm(String account, String pwd) throws InterruptedException {
        ActivityController<LoginActivity> login = startLogin();
        submitForm(login.get(), account, pwd);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> loginResult != null);
        assertNotNull(loginResult);
        return login;
    }

    /** Runs the sign-in screen the Facebook stand-in opened and hands its result back. */
    static void signInWithFacebook(Activity login) {
        // Takes the startActivityForResult call recorded on the login activity and runs
        // FacebookActivity with its intent. receiveResult then hands FacebookActivity's result
        // code and intent back to the login activity, and the idle runs what that posts.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        Activity signIn = Robolectric.buildActivity(FacebookActivity.class, request.intent).setup().get();
        shadowOf(login).receiveResult(request.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    void submitForm(LoginActivity login, String account, String pwd) {
        // Fills in the fields of whatever fragment is on top, so the login form must be showing;
        // click then idles the looper.
        View form = top(login).getView();
        type(form, "account_et", account);
        type(form, "pwd_et", pwd);
        click(form, "login_btn");
    }

    /** An account on the stand-in, its password stored as the SDK sends it. */
    static void addAccount(String userName, String pwd, String email) {
        Map<String, String> account = new HashMap<>();
        // The uid is 500000 plus the number of accounts so far: "500000" for the first and
        // "500001" for the second. The password is kept as HashUtils.encrypt gives it, so it
        // matches what the SDK sends.
        account.put("uid", String.valueOf(500000 + JqStub.accounts.size()));
        account.put("userName", userName);
        account.put("pwd", HashUtils.encrypt(pwd));
        account.put("email", email);
        account.put("phone", "");
        // Adding the same name again replaces the entry, and the uid comes from the size before
        // the put.
        JqStub.accounts.put(userName, account);
    }

    Fragment top(LoginActivity login) {
        // Null when no fragment is in content_fl, as during an auto login.
        return login.getSupportFragmentManager().findFragmentById(id("content_fl", "id"));
    }

    void type(View root, String name, String value) {
        ((EditText) root.findViewById(id(name, "id"))).setText(value);
    }

    void click(View root, String name) {
        // Idles after the click so handlers and the work they post have run before the caller
        // checks anything.
        root.findViewById(id(name, "id")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    int id(String name, String type) {
        // Looks up the resource by name in the app's package; an unknown name gives 0.
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    String text(String name) {
        return app.getString(id(name, "string"));
    }

    static int requests(String path) {
        // Counts recorded requests whose path matches exactly; query or body contents aren't
        // looked at.
        int n = 0;
        for (StubServer.Request r : StubServer.received) {
            if (r.path.equals(path)) n++;
        }
        return n;
    }

    static StubServer.Request last(String path) {
        // Keeps the latest match, then fails the test if there was none, so callers can read body
        // directly.
        StubServer.Request last = null;
        for (StubServer.Request r : StubServer.received) {
            if (r.path.equals(path)) last = r;
        }
        assertNotNull(last);
        return last;
    }

    /** Runs the main looper until the condition holds or five seconds have passed. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 2000 rounds, each a 10 ms sleep and then an idle of the main looper, so answers
        // from the server and work posted to the looper both move on. It returns without failing
        // if the condition never holds, so callers check the outcome with their own assertions.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
