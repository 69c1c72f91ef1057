/*
 * Collects helpers shared across the SDK: debug logging, lenient number and string conversion,
 * view detaching, Base64 encoding of request text and building request JSON. The get*JsonInfo
 * methods feed build, which nests an ac name, game info from ConfigInfo and caller key/value pairs
 * into one JSON string.
 */
package com.galdarel.sdk.util;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.galdarel.sdk.center.GMcenter;
import com.galdarel.sdk.data.ConfigInfo;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共方法: 日志, 数值转换, 请求报文的组装与编码
 */
public class Utils {
	private static final String TAG = "SF_SDK";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Logging through E stays off until this is set true; it defaults to false.
	 */
	public static boolean sDebug;

	public static void E(String msg) {
		if (sDebug) {
			Log.d(TAG, msg);
		}
	}

	// 渠道号取其中的数字, 没有则为默认渠道1
	public static int checkCoopId(String coopid) {
		String digits = coopid == null ? "" : coopid.replaceAll("\\D", "");
		// Keeps only the digits: "ab12c3" gives 123, while null or "abc" gives 1.
		return digits.isEmpty() ? 1 : checkInt(digits);
	}

	public static int checkInt(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		// Other values are parsed from their text, so null, "abc" or "9999999999" (beyond int
		// range) all give 0; a Number is truncated, e.g. 3.9 gives 3.
		try {
			return Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String checkEmpty(Object value) {
		// JSONObject.NULL counts as empty too, so a JSON null field reads as "".
		return value == null || value == JSONObject.NULL ? "" : value.toString();
	}

	public static void removeParentView(View view) {
		// A view must be detached before it can be added to another parent.
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	// 报文编码: UTF-8 后 Base64
	public static String toEncode(String json) {
		// NO_WRAP keeps the output on one line.
		return Base64.encodeToString(json.getBytes(UTF8), Base64.NO_WRAP);
	}

	// 返回报文解码, 非编码内容返回null
	public static String jsonDecoder(String body) {
		try {
			return new String(Base64.decode(body, Base64.DEFAULT), UTF8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static String getJsonInfo(String ac, Context context, String username, String password, ConfigInfo configInfo) {
		return build(ac, configInfo, "username", username, "password", password, "sessionid", getSid(context));
	}

	public static String getCheckCodeJsonInfo(String ac, Context context, String phone, String user, String type, String countryCode) {
		// Takes its ConfigInfo from GMcenter rather than from a parameter.
		return build(ac, GMcenter.getConfigInfo(), "phone", phone, "user", user, "type", type, "countrycode", countryCode);
	}

	public static String getPhoneJsonInfo(String ac, Context context, String phone, String password, String code,
			String countryCode, ConfigInfo configInfo) {
		return build(ac, configInfo, "phone", phone, "password", password, "code", code, "countrycode", countryCode);
	}

	public static String getJsonInfoByShiming(String ac, Context context, String realname, String idcard, ConfigInfo configInfo) {
		return build(ac, configInfo, "realname", realname, "idcard", idcard, "sessionid", getSid(context));
	}

	private static String getSid(Context context) {
		GMcenter center = GMcenter.getCenter(context);
		// With no center, the session id is empty.
		return center == null ? "" : center.getSid();
	}

	// {"ac":..., "gameInfo":{appid, coopid, sdkversion}, "userInfo":{键值对}}
	private static String build(String ac, ConfigInfo configInfo, String... user) {
		try {
			// gameInfo always has sdkversion; appid and coopid are added only when a ConfigInfo is
			// given.
			JSONObject gameInfo = new JSONObject().put("sdkversion", "5.3");
			if (configInfo != null) {
				gameInfo.put("appid", configInfo.getAPPID()).put("coopid", configInfo.getCOOPID());
			}
			JSONObject userInfo = new JSONObject();
			// user holds alternating keys and values, so its length must be even; a null value
			// leaves its key out of userInfo.
			for (int i = 0; i < user.length; i += 2) {
				userInfo.put(user[i], user[i + 1]);
			}
			return new JSONObject().put("ac", ac).put("gameInfo", gameInfo).put("userInfo", userInfo).toString();
		} catch (JSONException e) {
			return "{}";
		}
	}
}
