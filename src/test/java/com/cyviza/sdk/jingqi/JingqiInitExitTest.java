/*
 * Drives the jingqi channel's init and exit the way a game would. Each test clears the
 * UnionSDKManager and TrackingIOReporter singletons, sets the app's SFChannel metadata to jingqi,
 * calls init on a plain game Activity, and then builds the InitActivity that call started. JqStub
 * fields (closeState, updateState, refuseAll) are set first to shape the server's answer. The
 * tests then read back the listener result, the dialogs, the intents that were started and the
 * recorded /jq/init request body. waitUntil and last come from JingqiLoginTest, so results that
 * arrive later are polled by idling the main looper again and again.
 */
package com.cyviza.sdk.jingqi;

import static com.cyviza.sdk.jingqi.JingqiLoginTest.last;
import static com.cyviza.sdk.jingqi.JingqiLoginTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.belvenor.jqgamesdk.init.InitActivity;
import com.cyviza.sdk.SfrzChannelTest;
import com.cyviza.sdk.UnionSDKManager;
import com.cyviza.sdk.listener.OnExitListener;
import com.cyviza.sdk.listener.OnInitListener;
import com.cyviza.sdk.utils.TrackingIOReporter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;


import stub.JqStub;
import stub.StubServer;

/** Init and exit of the jingqi channel, through UnionSDKManager as a game calls it. */
@RunWith(RobolectricTestRunner.class)
public class JingqiInitExitTest {

    private Application app;
    private Activity game;
    /**
     * Null until the listener fires, then "success" or "failure " followed by the message; tests
     * poll for non-null and compare the prefix.
     */
    private String initResult;

    private final OnInitListener initListener = new OnInitListener() {
        public void onSuccess() {
            initResult = "success";
        }

        public void onFailure(String msg) {
            initResult = "failure " + msg;
        }
    };

    @Before
    public void setUp() throws Exception {
        SfrzChannelTest.settle();
        // The server is started first, then its received list is cleared so last("/jq/init") only
        // sees this test's requests.
        StubServer.start();
        StubServer.received.clear();
        // These JqStub values are static and changed by some tests, so they are reset here; "0"
        // for both is what the success paths run with.
        JqStub.closeState = "0";
        JqStub.updateState = "0";
        // Clearing the static instances keeps state from an earlier test from being reused through
        // them.
        ReflectionHelpers.setStaticField(UnionSDKManager.class, "instance", null);
        ReflectionHelpers.setStaticField(TrackingIOReporter.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        // Puts SFChannel=jingqi into the app's own package metadata, which names the channel this
        // class exercises.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("SFChannel", "jingqi");
        // Granted by default; deniedPhoneStateStillInits takes it away before init starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A bare Activity brought through setup acts as the game, and the intent that init starts
        // is recorded on its shadow.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts init as the game does and brings up the InitActivity it opens. */
    private ActivityController<InitActivity> startInit() {
        // Init goes on inside InitActivity, so the helper takes the intent recorded on the game,
        // checks its target class, and runs InitActivity through setup (create, start, resume,
        // visible).
        UnionSDKManager.getInstance(game).init(game, initListener);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(InitActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(InitActivity.class, intent).setup();
    }

    @Test
    public void initShowsSplashSendsInitAndCloses() throws Exception {
        UnionSDKManager.getInstance(game).init(game, initListener);
        // Only create runs here, so the splash is still attached when the decor's children are
        // counted.
        ActivityController<InitActivity> init = Robolectric.buildActivity(InitActivity.class,
                shadowOf(game).getNextStartedActivity()).create();
        ViewGroup decor = (ViewGroup) init.get().getWindow().getDecorView();
        int withSplash = decor.getChildCount();
        // Two decor children right after create; once init has finished, only one is left.
        assertEquals(2, withSplash);

        init.start().postCreate(null).resume().visible();
        waitUntil(() -> initResult != null);
        assertEquals("success", initResult);
        assertEquals("the splash has ended", 1, decor.getChildCount());
        assertTrue(init.get().isFinishing());
        // last fails the test if no /jq/init request was recorded; head.osType is then read from
        // its JSON body.
        JSONObject request = new JSONObject(last("/jq/init").body);
        assertEquals("android", request.getJSONObject("head").getString("osType"));
    }

    @Test
    public void deniedPhoneStateStillInits() throws Exception {
        // Denied before init, so InitActivity asks for the permission, and init waits with
        // initResult still null.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<InitActivity> init = startInit();
        waitUntil(() -> shadowOf(init.get()).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(init.get()).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(null, initResult);

        // Robolectric gives no answer to a permission request, so the denial is handed over by
        // calling onRequestPermissionsResult directly.
        init.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        waitUntil(() -> initResult != null);
        assertEquals("success", initResult);
        // Even without the permission, the init request goes out, with head.imei as an empty
        // string.
        assertEquals("", new JSONObject(last("/jq/init").body).getJSONObject("head").getString("imei"));
    }

    @Test
    public void closedGameOpensItsPageAndFails() throws Exception {
        JqStub.closeState = "1";
        // A device whose only browser is not the stock one.
        shadowOf(app).checkActivities(true);
        // With checkActivities(true), starting an intent that nothing resolves throws, so this
        // ResolveInfo for the closed-page URL is what lets the browser intent be started and
        // recorded.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.jqgame.example/closed.html")), browser);
        ActivityController<InitActivity> init = startInit();
        waitUntil(() -> initResult != null);
        assertTrue(initResult.startsWith("failure"));
        // The page is opened from InitActivity, not from the game, so InitActivity's shadow is
        // read.
        Intent page = shadowOf(init.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.jqgame.example/closed.html", page.getDataString());
    }

    @Test
    public void otherInitAnswerFails() throws Exception {
        JqStub.refuseAll = "30010";
        startInit();
        waitUntil(() -> initResult != null);
        // refuseAll is not reset in setUp, so it is cleared before the assertion; a failing
        // assertion would otherwise leave it set. String.valueOf turns a null result after a
        // timeout into "null", so the test fails on the assertion and not with a
        // NullPointerException.
        JqStub.refuseAll = null;
        assertTrue(String.valueOf(initResult).startsWith("failure"));
    }

    @Test
    public void forcedUpdateOnlyOffersTheUpdate() throws Exception {
        // The forced case: the dialog can't be cancelled and shows no negative button, so the
        // positive button is the only way on; it fails init and opens the download page.
        JqStub.updateState = "2";
        ActivityController<InitActivity> init = startInit();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before the results are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(initResult.startsWith("failure"));
        assertEquals("https://www.jqgame.example/download.html", shadowOf(init.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void optionalUpdateCanBeSkipped() throws Exception {
        JqStub.updateState = "1";
        ActivityController<InitActivity> init = startInit();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // While the optional-update dialog is open, init has not reported either way.
        assertEquals(null, initResult);

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("success", initResult);
        // Skipping reports success and starts no download page.
        assertEquals(null, shadowOf(init.get()).getNextStartedActivity());
    }

    @Test
    public void exitConfirmReachesTheGame() throws Exception {
        startInit();
        waitUntil(() -> initResult != null);
        final boolean[] exited = {false};
        // The confirm dialog is checked right after exit with no idle, so exit shows it at once.
        UnionSDKManager.getInstance(game).exit(new OnExitListener() {
            public void onSuccess() {
                exited[0] = true;
                // Stops the exit here, before the SDK kills the process.
                throw new ExitReached();
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(app.getResources().getIdentifier("are_you_sure_quit_game", "string",
                app.getPackageName())), shadowOf(dialog).getTitle().toString());
        // ExitReached, thrown from onSuccess, comes up through performClick or idle; catching it
        // is the passing path.
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (ExitReached expected) {
            // the game heard the exit
        }
        // A one-element array, because the anonymous listener can only change the contents of an
        // effectively final local.
        assertTrue(exited[0]);
    }

    /**
     * Private to this class, so the catch can't swallow an exception thrown by SDK code.
     */
    private static class ExitReached extends RuntimeException {
    }
}
