/*
 * Checks that `UnionSDKManager.init` sends an "install" report to /app_statistics.php only once
 * but a "startup" report on every call, with app id 2001. `setUp` restarts `StubServer`, clears
 * its log and nulls both singletons. `waitFor` polls the stub's request count while running the
 * main looper.
 */
package com.cyviza.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cyviza.sdk.listener.OnInitListener;
import com.cyviza.sdk.utils.TrackingIOReporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UnionSDKManagerTest {

    private static final String STATS = "/app_statistics.php";

    @Before
    public void setUp() throws Exception {
        SfrzChannelTest.settle();
        StubServer.start();
        StubServer.received.clear();
        // Nulls the manager and reporter singletons so `getInstance` builds them again for this
        // test.
        ReflectionHelpers.setStaticField(UnionSDKManager.class, "instance", null);
        ReflectionHelpers.setStaticField(TrackingIOReporter.class, "instance", null);
    }

    @Test
    public void initReportsInstallOnceAndStartUpEachTime() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OnInitListener listener = new OnInitListener() {
            public void onSuccess() {
            }

            public void onFailure(String code) {
            }
        };
        UnionSDKManager.getInstance(activity).init(activity, listener);
        waitFor(STATS, "startup", 1);
        waitFor(STATS, "install", 1);
        // A second init on the same manager adds a startup report but must not repeat the install.
        UnionSDKManager.getInstance(activity).init(activity, listener);
        waitFor(STATS, "startup", 2);

        assertEquals(1, StubServer.count(STATS, "install"));
        assertEquals(2, StubServer.count(STATS, "startup"));
        // Every statistics request carries the app id; the first one is checked.
        assertEquals("2001", StubServer.received.stream().filter(r -> r.path.equals(STATS)).findFirst().get().param("appid"));
    }

    /** Runs the main looper until the stand-in has seen the requests. */
    static void waitFor(String path, String ac, int n) throws InterruptedException {
        // Up to 2000 rounds of 10 ms each, about 20 seconds, idling the main looper so posted
        // callbacks can send the next request.
        for (int i = 0; i < 2000 && StubServer.count(path, ac) < n; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last pause and idle after the count is reached lets any further request arrive, so the
        // exact counts checked afterwards would see an extra one.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
