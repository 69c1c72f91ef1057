/*
 * Reads a device identifier from one of two sources: the telephony IMEI, which is read only after
 * a phone-state permission check, or the secure-settings Android id. all() returns the constants
 * in declaration order, IMEI first.
 */
package com.pribetra.plugin.device;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pribetra.plugin.exception.SdkException;

// The sources a device id is read from, in the order they are asked
public enum DeviceIdSource {
	IMEI {
		@Override
		public String readDeviceId(Context context) throws SdkException {
			try {
				DeviceIdProvider.enforcePermission(context, Manifest.permission.READ_PHONE_STATE);
				return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			} catch (SecurityException e) {
				throw new SdkException();
			}
		}
	},
	ANDROID_ID {
		@Override
		public String readDeviceId(Context context) {
			return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
	};

	public abstract String readDeviceId(Context context) throws SdkException;

	public static DeviceIdSource[] all() {
		return values();
	}
}
