/*
 * Checks the source order of DeviceIdProvider.getDeviceId: the telephony device id when
 * READ_PHONE_STATE is granted, then ANDROID_ID, and an SdkException when neither gives an id, plus
 * caching of the first id found in cachedDeviceId.
 */
package com.pribetra.plugin.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pribetra.plugin.exception.SdkException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdProviderTest {

    private Application app;

    @Before
    public void setUp() {
        // The cache and ANDROID_ID are cleared so each test starts with no cached id and no
        // secure-settings fallback.
        ReflectionHelpers.setStaticField(DeviceIdProvider.class, "cachedDeviceId", null);
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
    }

    @Test
    public void firstSourceGivesTheIdAndItIsCached() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("356938035643809");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");

        assertEquals("356938035643809", DeviceIdProvider.getDeviceId(app, false));
        // Changing the telephony id afterwards still yields the first value, so the second call is
        // served from the cache.
        shadowOf(tm).setDeviceId("other");
        assertEquals("356938035643809", DeviceIdProvider.getDeviceId(app, false));
    }

    @Test
    public void missingPermissionFallsBackToTheNextSource() throws Exception {
        // With the permission denied the telephony source is skipped and ANDROID_ID is used.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");

        assertEquals("a1b2c3", DeviceIdProvider.getDeviceId(app, false));
    }

    @Test(expected = SdkException.class)
    public void noSourceGivesAnId() throws Exception {
        // With the permission denied and ANDROID_ID left null by setUp, no source remains.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        DeviceIdProvider.getDeviceId(app, false);
    }
}
