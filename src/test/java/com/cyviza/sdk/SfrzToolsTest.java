package com.cyviza.sdk;

import static com.cyviza.sdk.SfrzChannelTest.await;
import static com.cyviza.sdk.SfrzChannelTest.findText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.cyviza.sdk.listener.OnInitListener;
import com.cyviza.sdk.utils.TrackingIOReporter;
import com.galdarel.sdk.center.GMcenter;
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
