/*
 * Supplies a device id by caching the first one a DeviceIdSource yields. Also offers a permission
 * check that throws when the app lacks a permission.
 */
package com.pribetra.plugin.device;

import android.content.Context;
import android.content.pm.PackageManager;

import com.pribetra.plugin.exception.SdkException;

public class DeviceIdProvider {
	private static volatile String cachedDeviceId;

	// Asks each source in turn and caches the first id obtained; force asks them again
	public static String getDeviceId(Context context, boolean force)
			throws SdkException {
		// Double-checked locking: the volatile cache is read without the lock and checked again
		// inside it, so only one thread queries the sources. Sources that throw or return null are
		// skipped; if none yields an id, SdkException is thrown.
		if (force || cachedDeviceId == null) {
			synchronized (DeviceIdProvider.class) {
				if (force || cachedDeviceId == null) {
					for (DeviceIdSource idSource : DeviceIdSource.all()) {
						try {
							cachedDeviceId = idSource.readDeviceId(context);
						} catch (SdkException e) {
							continue;
						}
						if (cachedDeviceId != null) {
							return cachedDeviceId;
						}
					}
				} else {
					return cachedDeviceId;
				}
				throw new SdkException();
			}
		}
		return cachedDeviceId;
	}

	static void enforcePermission(Context context, String permission) {
		if (context.getPackageManager().checkPermission(permission, context.getPackageName())
				!= PackageManager.PERMISSION_GRANTED) {
			throw new SecurityException("Permission " + permission + " is required");
		}
	}
}
