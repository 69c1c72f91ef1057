/*
 * Drives the default channel end to end under Robolectric, as a game would through
 * UnionSDKManager. Each test starts from freshStart, which resets StubServer, GaldarelStub's
 * accounts and the SDK singletons. It then checks three things: the requests StubServer recorded,
 * the callbacks gathered in events and loginResult, and the windows on screen. Replies arrive on
 * background threads, so every wait goes through await, which polls a condition while idling the
 * main looper. findText and collect walk every window root that WindowManagerGlobal holds, which
 * reaches popups the activity does not own; these helpers are static so SfrzToolsTest reuses them.
 */
package com.cyviza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.cyviza.sdk.listener.LoginResult;
import com.cyviza.sdk.listener.OnExitListener;
import com.cyviza.sdk.listener.OnInitListener;
import com.cyviza.sdk.listener.OnLoginListener;
import com.cyviza.sdk.listener.OnLogoutListener;
import com.cyviza.sdk.utils.TrackingIOReporter;
import com.galdarel.sdk.center.GMcenter;
import com.galdarel.sdk.window.FloatView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stub.GaldarelStub;
import stub.StubServer;
import stub.UnionStub;

/** The default channel (sfrz, the galdarel SDK) as a game drives it through UnionSDKManager. */
@RunWith(RobolectricTestRunner.class)
public class SfrzChannelTest {

    private Activity activity;
    private UnionSDKManager sdk;
    /**
     * Listener callbacks as short strings in arrival order; tests compare the whole list's
     * toString, so order and repeats both matter.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Set only by the login listener's success callback, so null means no login has succeeded yet,
     * which the waits poll on.
     */
    private LoginResult loginResult;

    @Before
    public void setUp() throws Exception {
        // freshStart must run before getInstance, because it nulls UnionSDKManager's instance; in
        // the other order the previous test's manager would be reused.
        activity = freshStart();
        sdk = UnionSDKManager.getInstance(activity);
    }

    @Test
    public void initChecksCashierAndFetchesLoginConfig() throws Exception {
        // Set before init so the get_sdk_state answer that init fetches already carries cashier 1.
        GaldarelStub.apps.get("2001").put("cashier", 1);
        sdk.init(activity, initListener());
        await(() -> !events.isEmpty());
        assertEquals(1, requests("/api/System/get_sdk_state"));
        assertEquals(1, StubServer.count("/sdkapi.php", "getloginkey"));
        assertEquals("[init ok]", events.toString());
        // cashier state 1: the channel's pay opens no pay page
        GMcenter.getCenter(activity).pay(activity, 6.0f, "Gem", "s3", "r7", "o1", "extra", null);
        // No popup window has been shown at all in this test, so null proves the pay call opened
        // none.
        assertNull(shadowOf(activity.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void initFailsWithCode4WhenTheConfigCannotBeFetched() throws Exception {
        // Without app 2001 the login-config fetch has nothing to return, and init reports code 4
        // to onFailure as a string.
        GaldarelStub.apps.remove("2001");
        sdk.init(activity, initListener());
        await(() -> !events.isEmpty());
        assertEquals("[init failed 4]", events.toString());
    }

    @Test
    public void loginThroughThePopupGreetsAndPassesTheUnionCheck() throws Exception {
        init();
        assertTrue(enterAndLogin("alice01", "secret1"));
        await(() -> loginResult != null);
        String channelUid = String.valueOf(GMcenter.getCenter(activity).getUid());
        // The channel uid, looked up under the "sfrz/" prefix in UnionStub.users, must equal the
        // uid the game receives, which shows the union login mapped this channel account.
        assertEquals(UnionStub.users.get("sfrz/" + channelUid), loginResult.uid);
        assertEquals(1, StubServer.count("/unionapi.php", "login"));
    }

    @Test
    public void wrongPasswordReportsLoginFailure() throws Exception {
        init();
        enterAndLogin("alice01", "wrong99");
        // Waits for the last event to be the failure, which only arrives after the form's request
        // round trip.
        await(() -> !events.isEmpty() && events.get(events.size() - 1).startsWith("login failed"));
        assertNull(loginResult);
        // A failed channel login must not go on to the union check.
        assertEquals(0, StubServer.count("/unionapi.php", "login"));
    }

    @Test
    public void savedSessionLogsInWithoutThePopup() throws Exception {
        init();
        saveSession("s-saved", "alice01");
        // With a saved session, login(true) logs in by that session through the sdkapi login call
        // instead of opening the popup.
        sdk.login(true, loginListener());
        await(() -> loginResult != null);
        assertEquals(1, StubServer.count("/sdkapi.php", "login"));
        assertEquals("alice01", GMcenter.getCenter(activity).getUsername());
        // Null means the popup's submit button is not shown anywhere.
        assertNull(findText("进入游戏"));
    }

    @Test
    public void logoutEndsThePopupLoginsSessionAndTheSavedSessionIsTheNextAccounts() throws Exception {
        init();
        GaldarelStub.passwords.put("bob02", "secret2");
        sdk.setLogoutListener(new OnLogoutListener() {
            public void onLogoutSuccess(int code, String msg) {
                events.add("logout");
            }

            public void onLogoutFailure(int code, String msg) {
                events.add("logout failed");
            }
        });
        enterAndLogin("alice01", "secret1");
        await(() -> loginResult != null);
        sdk.logout();
        // Waits on the logout request itself, because the logout listener can be called before the
        // request has reached StubServer.
        await(() -> StubServer.count("/sdkapi.php", "logout") == 1);
        assertTrue(events.toString(), events.contains("logout"));
        // An empty sessionUsers map means the server side ended the popup login's session.
        assertTrue(GaldarelStub.sessionUsers.isEmpty());

        events.clear();
        enterAndLogin("bob02", "secret2");
        // Cleared after bob02's popup login, so only the saved-session login that follows can set
        // it; bob02 as its username shows the popup login replaced the saved session.
        loginResult = null;
        sdk.login(true, loginListener());
        await(() -> loginResult != null);
        assertEquals("bob02", loginResult.username);
    }

    @Test
    public void submitRoleInfoRecordsEachValueInItsOwnField() throws Exception {
        init();
        saveSession("s-saved", "alice01");
        sdk.login(true, loginListener());
        await(() -> loginResult != null);
        // Nine values; the expected string below takes the eighth as rolectime and leaves the vip,
        // party and last values unchecked.
        sdk.submitRoleInfo("r7", "Hero", "12", "s3", "Server 3", "vip2", "party", "1700000000", "1700000100");
        await(() -> !GaldarelStub.roles.isEmpty());
        Map<String, String> role = GaldarelStub.roles.get(0);
        // Each stored field is joined with "|" so one comparison shows which value landed in which
        // field; the trailing 2001 is the appid the SDK adds.
        assertEquals("r7|Hero|12|s3|Server 3|1700000000|2001", role.get("roleid") + "|" + role.get("rolename") + "|"
                + role.get("rolelevel") + "|" + role.get("serverid") + "|" + role.get("servername") + "|"
                + role.get("rolectime") + "|" + role.get("appid"));
    }

    @Test
    public void exitShowsMoreGamesThenReportsSuccess() throws Exception {
        init();
        sdk.exit(new OnExitListener() {
            public void onSuccess() {
                events.add("exit");
            }
        });
        // The exit screen is posted to the main looper, so it appears only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findText("玩该游戏的玩家也在玩以下游戏"));
        assertTrue(events.contains("exit"));
    }

    @Test
    public void lifecycleReachesGMcenterAndItsFloatView() throws Exception {
        init();
        GMcenter center = GMcenter.getCenter(activity);
        sdk.onCreate();
        // onCreate alone sends the loginkey and update requests, and both must finish before the
        // ball can be checked.
        await(() -> StubServer.count("/sdkapi.php", "loginkey") == 1 && StubServer.count("/sdkapi.php", "update") == 1);
        FloatView ball = ReflectionHelpers.getField(center, "mFloatView");
        // The float ball sets isRequested once its own request is answered; until then it is not
        // ready to show.
        await(() -> ReflectionHelpers.<Boolean>getField(ball, "isRequested"));
        sdk.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(center.isRunning());
        assertEquals(View.VISIBLE, ball.getVisibility());
        assertNotNull(ball.getParent());
        sdk.onPause();
        // onPause hides the ball immediately, with no looper idle needed.
        assertEquals(View.GONE, ball.getVisibility());
        sdk.onResume();
        sdk.onStop();
        // After onStop the center is no longer running and the ball stays hidden, even though
        // onResume ran just before.
        assertTrue(!center.isRunning() && ball.getVisibility() == View.GONE);
        sdk.onDestroy();
        // onDestroy removes the ball from its window, leaving it without a parent.
        assertNull(ball.getParent());
    }

    private void init() throws Exception {
        sdk.init(activity, initListener());
        await(() -> !events.isEmpty());
        // Cleared so a test's assertions see only the events that come after init.
        events.clear();
    }

    /** A session the stand-in issued earlier, as GMcenter keeps it. */
    static void saveSession(String sessionid, String username) {
        GaldarelStub.sessionUsers.put(sessionid, username);
        // commit writes synchronously, so the sessionid is stored before the login that follows
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("", Context.MODE_PRIVATE).edit().putString("sessionid", sessionid).commit();
    }

    /** Logs in through the popup's form; true when the greeting named the account. */
    private boolean enterAndLogin(String username, String password) throws Exception {
        sdk.login(false, loginListener());
        shadowOf(Looper.getMainLooper()).idle();
        List<EditText> fields = new ArrayList<>();
        // collect walks the view tree depth first, so the first EditText is the account field and
        // the second is the password field.
        collect(findText("账号登录").getRootView(), EditText.class, fields);
        fields.get(0).setText(username);
        fields.get(1).setText(password);
        // Taken as a baseline so the wait below works however many logins came earlier.
        int logins = StubServer.count("/sdkapi.php", "login");
        findText("进入游戏").performClick();
        await(() -> StubServer.count("/sdkapi.php", "login") == logins + 1);
        // a login hides the form and greets; the greeting closes itself after 3 s
        await(() -> findText("进入游戏") == null || !events.isEmpty());
        boolean greeted = findText("您好," + username) != null;
        // Moves the main looper's clock past the greeting's 3 s close, so the greeting does not
        // linger into the caller's next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return greeted;
    }

    private OnInitListener initListener() {
        return new OnInitListener() {
            public void onSuccess() {
                events.add("init ok");
            }

            public void onFailure(String code) {
                events.add("init failed " + code);
            }
        };
    }

    private OnLoginListener loginListener() {
        return new OnLoginListener() {
            public void onLoginSuccess(LoginResult result) {
                loginResult = result;
            }

            public void onLoginFailure(int code, String msg) {
                events.add("login failed " + code);
            }
        };
    }

    /**
     * Counts by path alone, unlike StubServer.count, which also narrows by a second argument.
     */
    private static int requests(String path) {
        int n = 0;
        for (StubServer.Request r : StubServer.received) {
            if (r.path.equals(path)) n++;
        }
        return n;
    }

    /** The game's activity, started anew against the stand-in server, where alice01/secret1 is an account. */
    static Activity freshStart() throws Exception {
        // Settles first so a reply to the previous test cannot land on the state reset below.
        settle();
        StubServer.start();
        StubServer.received.clear();
        GaldarelStub.reset();
        GaldarelStub.passwords.put("alice01", "secret1");
        // Each static reset forces the next getInstance or getCenter call to build a new object
        // bound to the new activity.
        ReflectionHelpers.setStaticField(UnionSDKManager.class, "instance", null);
        ReflectionHelpers.setStaticField(UnionSDKManager.class, "userId", null);
        ReflectionHelpers.setStaticField(TrackingIOReporter.class, "instance", null);
        ReflectionHelpers.setStaticField(GMcenter.class, "mCenter", null);
        ReflectionHelpers.setStaticField(FloatView.class, "fView", null);
        // setup drives the activity through create, start and resume, as a game's launch would.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A TextView showing the text in any window on screen, or null. */
    static TextView findText(String text) {
        // mViews is WindowManagerGlobal's private list of the root view of every added window,
        // popups included, and it is read by reflection.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        List<TextView> views = new ArrayList<>();
        for (View root : roots) {
            collect(root, TextView.class, views);
        }
        for (TextView view : views) {
            // isShown skips views that are hidden or inside a hidden parent; the first match in
            // window order is returned.
            if (text.contentEquals(view.getText()) && view.isShown()) return view;
        }
        return null;
    }

    static <T extends View> void collect(View view, Class<T> type, List<T> into) {
        // Pre-order: a parent is added before its children, so list order follows the on-screen
        // tree order that callers rely on.
        if (type.isInstance(view)) into.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, into);
            }
        }
    }

    /**
     * Lets an earlier test's requests end before the next test starts: waits while a thread is
     * still at work in the SDK, a request or a background task, and hands their replies to the
     * main looper meanwhile, so that none reaches the next test after its fresh start.
     */
    public static void settle() throws Exception {
        // At most 1000 rounds of 10 ms, about 10 s; after that it returns without failing, and a
        // later await then reports any stuck state.
        for (int i = 0; i < 1000 && (busy() || !shadowOf(Looper.getMainLooper()).isIdle()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // Skips its own thread and any thread not RUNNABLE, so idle pool threads parked on a
            // queue do not count as busy.
            if (thread.getKey() == Thread.currentThread() || thread.getKey().getState() != Thread.State.RUNNABLE) continue;
            for (StackTraceElement frame : thread.getValue()) {
                // A RUNNABLE thread with any frame in the SDK, AsyncTask, RxJava, Retrofit, OkHttp
                // or stub packages counts as still at work.
                if (frame.getClassName().matches("(com\\.(galdarel|belvenor|cyviza|u8)\\.|android\\.os\\.AsyncTask|io\\.reactivex\\.|retrofit2\\.|okhttp3\\.|stub\\.).*")) return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds (background requests answer meanwhile). */
    static void await(Callable<Boolean> condition) throws Exception {
        // At most 2000 rounds of 10 ms, about 20 s, idling between checks so replies posted to the
        // main looper are delivered.
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A final idle and recheck, so a condition that the last delivered reply makes true still
        // passes; otherwise the test fails with the message.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in time", condition.call());
    }
}
