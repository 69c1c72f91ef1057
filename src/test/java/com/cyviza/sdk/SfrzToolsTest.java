package com.cyviza.sdk;

import static com.cyviza.sdk.SfrzChannelTest.await;
import static com.cyviza.sdk.SfrzChannelTest.findText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;

import com.cyviza.sdk.listener.LoginResult;
import com.cyviza.sdk.listener.OnInitListener;
import com.cyviza.sdk.listener.OnLoginListener;
import com.cyviza.sdk.utils.TrackingIOReporter;
import com.galdarel.joystick.JoystickAgent;
import com.galdarel.sdk.agent.FloatViewJoystickAgent;
import com.galdarel.sdk.center.GMcenter;
import com.galdarel.sdk.center.MResource;
import com.galdarel.sdk.listener.ShakeListener;
import com.galdarel.sdk.window.FloatView;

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
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.GaldarelStub;
import stub.StubServer;

/** The galdarel SDK's float ball, web pages, pay and update, reached as a game drives the default channel. */
@RunWith(RobolectricTestRunner.class)
public class SfrzToolsTest {

    private Activity activity;
    private UnionSDKManager sdk;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.received.clear();
        GaldarelStub.reset();
        GaldarelStub.passwords.put("alice01", "secret1");
        ReflectionHelpers.setStaticField(UnionSDKManager.class, "instance", null);
        ReflectionHelpers.setStaticField(UnionSDKManager.class, "userId", null);
        ReflectionHelpers.setStaticField(TrackingIOReporter.class, "instance", null);
        ReflectionHelpers.setStaticField(GMcenter.class, "mCenter", null);
        ReflectionHelpers.setStaticField(FloatView.class, "fView", null);
        ReflectionHelpers.setStaticField(ShakeListener.class, "instance", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = UnionSDKManager.getInstance(activity);
        sdk.init(activity, new OnInitListener() {
            public void onSuccess() {
                events.add("init ok");
            }

            public void onFailure(String code) {
            }
        });
        await(() -> events.contains("init ok"));
    }

    @Test
    public void floatBallTapOpensTheManagePageWhenLoggedInAndSnapsToTheNearerEdge() throws Exception {
        FloatView ball = ballAfterCreate();
        View icon = ball.findViewById(MResource.getIdByName(activity, "id", "game_sdk_float_view"));
        icon.performClick();
        assertEquals("您还未登陆,请先登录", ShadowToast.getTextOfLatestToast());

        loginWithSavedSession();
        assertEquals(View.VISIBLE, ball.getVisibility());
        icon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, ball.getVisibility());
        String url = shadowOf(webViewShowing()).getLastLoadedUrl();
        assertTrue(url, url.contains("ac=manage&sessionid=s-saved&appid=2001&coopid=1"));

        sdk.onResume();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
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
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
        View target = ReflectionHelpers.getField(ball, "hideImageView");
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        // the ball's centre over the target's centre
        params.x = at[0] + target.getWidth() / 2 - ball.getWidth() / 2;
        params.y = at[1] + target.getHeight() / 2 - ball.getHeight() / 2;
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, params.x, params.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, ball.getVisibility());
        findText("隐藏").performClick();
        assertTrue(activity.getSharedPreferences("FloatView", Context.MODE_PRIVATE).getBoolean("overturn", false));

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {30f, 0f, 9.8f})
                .setTimestamp(1).build());
        assertEquals(View.VISIBLE, ball.getVisibility());
    }

    private FloatView ballAfterCreate() throws Exception {
        sdk.onCreate();
        FloatView ball = ReflectionHelpers.getField(GMcenter.getCenter(activity), "mFloatView");
        await(() -> ReflectionHelpers.<Boolean>getField(ball, "isRequested"));
        sdk.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        return ball;
    }

    private void loginWithSavedSession() throws Exception {
        GaldarelStub.sessionUsers.put("s-saved", "alice01");
        activity.getSharedPreferences("", Context.MODE_PRIVATE).edit().putString("sessionid", "s-saved").commit();
        sdk.login(true, new OnLoginListener() {
            public void onLoginSuccess(LoginResult result) {
                events.add("login ok");
            }

            public void onLoginFailure(int code, String msg) {
                events.add("login failed");
            }
        });
        await(() -> events.contains("login ok"));
    }

    private void drag(View icon, int x, int y) {
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, x, y, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The WebView of the web popup on screen. */
    private static WebView webViewShowing() {
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        List<WebView> views = new ArrayList<>();
        for (View root : roots) {
            SfrzChannelTest.collect(root, WebView.class, views);
        }
        for (WebView view : views) {
            if (view.isShown()) return view;
        }
        return null;
    }

    @Test
    public void joystickAgentForwardsToTheJoystickLibrary() {
        ReflectionHelpers.setStaticField(FloatViewJoystickAgent.class, "instance", null);
        FloatViewJoystickAgent agent = FloatViewJoystickAgent.getInstance(activity);
        agent.startFromSFChannel("2001", "s-1");
        JoystickAgent joystick = ReflectionHelpers.getField(agent, "joystickManager");
        assertEquals("2001/s-1", joystick.appID + "/" + joystick.sessionID);
        agent.onStart();
        agent.showFloatViewJoystick();
        assertTrue(agent.isConnect() && joystick.floatViewShown);
        agent.pause();
        agent.onActivityResult(7, Activity.RESULT_OK, null);
        assertFalse(agent.isConnect());
        assertEquals(7, joystick.activityResult);
        agent.exit();
        assertEquals("exited", joystick.state);
    }

    @Test
    public void updateDownloadsThePackageInPartsAndOpensTheInstaller() throws Exception {
        GaldarelStub.apps.get("2001").put("version", 5);
        new File(Environment.getExternalStorageDirectory(), "download").mkdirs();
        sdk.onCreate();
        await(() -> findText("去下载") != null);
        findText("去下载").performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("game2001.apk", apk.getName());
        assertArrayEquals(GaldarelStub.apk("2001"), Files.readAllBytes(apk.toPath()));
    }
}
