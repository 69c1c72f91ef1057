/*
 * Writes log lines under one fixed tag. msg(String) logs at level I (2), while msg(int, String)
 * picks the android Log method by level and writes nothing for a level outside 0 to 4.
 */
package com.cyviza.sdk.utils;

import android.util.Log;

public class SFLog {

	private static final String TAG = "CXHY_SDK";

	public static final int V = 0;
	public static final int D = 1;
	public static final int I = 2;
	public static final int W = 3;
	public static final int E = 4;
	
	private static final int LEVEL = 2;

	public static void msg(String log) {
		msg(LEVEL, log);
	}
	
	public static void msg(int level, String log) {
		switch (level) {
		case V:
			Log.w(TAG, log);
			break;
		case D:
			Log.d(TAG, log);
			break;
		case I:
			Log.i(TAG, log);
			break;
		case W:
			Log.w(TAG, log);
			break;
		case E:
			Log.e(TAG, log);
			break;
		}
	}
	
}
