/*
 * Wraps each server call as one POST built by send. The interface name goes into the query as ac,
 * and the caller's cmd number is passed through so one ApiRequestListener can tell replies apart.
 * Bodies come either from a raw data string or from pairs built by form. Every method returns at
 * once, and results arrive later on the main thread through ApiAsyncTask.
 */
package com.galdarel.sdk.util;

import android.content.Context;
import android.os.AsyncTask;

import com.galdarel.sdk.center.GMcenter;
import com.galdarel.sdk.data.RoleInfo;
import com.galdarel.sdk.util.ApiAsyncTask.ApiRequestListener;

import java.net.URLEncoder;

/**
 * SDK 服务端接口: 每个调用向 sdkapi.php 发一次请求(ac 为接口名), 结果以调用方的 cmd 交回监听者。
 * 已编码的报文(URLEncoder + Utils.toEncode)放在 data 字段原样发送, 其余参数逐个URL编码。
 */
public class MarketAPI {
	/**
	 * Base endpoint carrying sdkversion 5.3, the same version Utils.build puts into gameInfo.
	 */
	public static final String API_URL = "https://api.sdk.example/sdkapi.php?sdkversion=5.3";

	// 登录授权参数(登录配置开关)
	public static void getLoginKeyParams(Context context, ApiRequestListener listener, String key, String data) {
		// Body is data=<data>&key=<encoded key>; data is inserted exactly as given, so it must
		// already be safe inside a form body.
		send(23, listener, "getloginkey", "data=" + data + form("key", key));
	}

	// 帐号密码或会话登录
	public static void checkLogin(Context context, ApiRequestListener listener, String data) {
		send(3, listener, "login", "data=" + data);
	}

	public static void logoutServer(Context context, ApiRequestListener listener, String username) {
		// Bodies built only from form start with '&', e.g. "&username=tom".
		send(6, listener, "logout", form("username", username));
	}

	public static void getBarUrl(Context context, ApiRequestListener listener, String appid) {
		send(5, listener, "barurl", form("appid", appid));
	}

	public static void submitRoleinfo(Context context, ApiRequestListener listener, RoleInfo role, String sessionid) {
		// appid becomes a string by concatenation, the other RoleInfo fields go through form as
		// strings, and any null field becomes an empty value.
		send(14, listener, "role", form("appid", role.getAppid() + "") + form("serverid", role.getServerid())
				+ form("servername", role.getServername()) + form("roleid", role.getRoleid())
				+ form("rolename", role.getRolename()) + form("rolelevel", role.getRolelevel())
				+ form("rolectime", role.getRolectime()) + form("sessionid", sessionid));
	}

	public static void getSoftUpdate(Context context, ApiRequestListener listener, String appid, String coopid, String versionCode) {
		send(1, listener, "update", form("appid", appid) + form("coopid", coopid) + form("versioncode", versionCode));
	}

	// 悬浮球与工具栏开关
	public static void getLoginKey(Context context, ApiRequestListener listener, String uid, String appid, String coopid) {
		send(0, listener, "loginkey", form("uid", uid) + form("appid", appid) + form("coopid", coopid));
	}

	public static void register(Context context, ApiRequestListener listener, String data) {
		send(2, listener, "register", "data=" + data);
	}

	public static void oneRegister(Context context, ApiRequestListener listener, String data) {
		send(4, listener, "oneregister", "data=" + data);
	}

	public static void registerPhone(Context context, ApiRequestListener listener, String data) {
		send(15, listener, "reg_phone", "data=" + data);
	}

	public static void verifyCodeGet2(Context context, ApiRequestListener listener, String data) {
		send(10, listener, "checkcode", "data=" + data);
	}

	public static void verifyCodeGet(Context context, ApiRequestListener listener, String phone, String username,
			String type, String countryCode) {
		// Both checkcode variants report under cmd 10, so a listener cannot tell from cmd which
		// one replied.
		send(10, listener, "checkcode", form("phone", phone) + form("user", username) + form("type", type)
				+ form("countrycode", countryCode));
	}

	public static void bindShiming(Context context, ApiRequestListener listener, String data) {
		send(33, listener, "shiming", "data=" + data);
	}

	public static void accountThirdBind(Context context, ApiRequestListener listener, String sessionid, String data) {
		// Unlike the other data calls, data here goes through form and is URL-encoded again.
		send(9, listener, "thirdbind", form("sessionid", sessionid) + form("data", data));
	}

	public static void pwdChange(Context context, ApiRequestListener listener, String appid, String oldPassword,
			String newPassword1, String newPassword2, String sessionid) {
		send(13, listener, "pwdchange", form("appid", appid) + form("oldpassword", oldPassword)
				+ form("newpassword", newPassword1) + form("newpassword2", newPassword2) + form("sessionid", sessionid));
	}

	public static void accountBind(Context context, ApiRequestListener listener, GMcenter center, String code,
			String phone, String countryCode) {
		// The session id and username are read from the given GMcenter at call time.
		send(7, listener, "bindphone", form("sessionid", center.getSid()) + form("username", center.getUsername())
				+ form("code", code) + form("phone", phone) + form("countrycode", countryCode));
	}

	public static void pwdRest(Context context, ApiRequestListener listener, String code, String phone,
			String newPassword1, String newPassword2) {
		send(11, listener, "pwdreset", form("code", code) + form("phone", phone) + form("newpassword", newPassword1)
				+ form("newpassword2", newPassword2));
	}

	public static void oauthQQ(Context context, ApiRequestListener listener, String appid, String appsecret,
			String grantType, String redirectUri, String code) {
		// oauthQQ and oauthWb send the same fields built by oauth and differ only in ac and cmd.
		send(31, listener, "oauthqq", oauth(appid, appsecret, grantType, redirectUri, code));
	}

	public static void oauthWb(Context context, ApiRequestListener listener, String appid, String appsecret,
			String grantType, String redirectUri, String code) {
		send(17, listener, "oauthwb", oauth(appid, appsecret, grantType, redirectUri, code));
	}

	public static void accessTokenQQ(Context context, ApiRequestListener listener, String accessToken) {
		send(32, listener, "qqopenid", form("access_token", accessToken));
	}

	private static String oauth(String appid, String appsecret, String grantType, String redirectUri, String code) {
		return form("client_id", appid) + form("client_secret", appsecret) + form("grant_type", grantType)
				+ form("redirect_uri", redirectUri) + form("code", code);
	}

	private static String form(String name, String value) {
		// Null becomes an empty value; URLEncoder turns spaces into '+' and escapes '&', so
		// form("appid", "a b&c") gives "&appid=a+b%26c".
		return "&" + name + "=" + URLEncoder.encode(value == null ? "" : value);
	}

	private static void send(int cmd, ApiRequestListener listener, String ac, String body) {
		// API_URL already has a query string, so ac is appended with '&'; the thread-pool executor
		// lets several requests run in parallel instead of queueing on AsyncTask's default serial
		// executor.
		new ApiAsyncTask(cmd, listener, API_URL + "&ac=" + ac, body)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
