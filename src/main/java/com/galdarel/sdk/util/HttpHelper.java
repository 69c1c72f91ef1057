/*
 * Sends a UTF-8 body by POST and reads the reply as UTF-8 text. open and read are shared with
 * ApiAsyncTask, while requestPost combines them and turns any failure into an empty string.
 */
package com.galdarel.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** HTTP POST(阻塞, 在工作线程调用) */
public class HttpHelper {
	/**
	 * Milliseconds, applied separately to connecting and to reading.
	 */
	private static final int TIMEOUT = 15000;

	// 返回应答内容, 失败时返回空串
	public static String requestPost(String url, String body) {
		try {
			HttpURLConnection connection = open(url, body);
			// A non-200 reply and an empty 200 body both give "", so callers cannot tell them
			// apart.
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK ? read(connection) : "";
		} catch (IOException e) {
			Utils.E("requestPost " + url + " " + e);
			return "";
		}
	}

	static HttpURLConnection open(String url, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		// body must not be null; a NullPointerException here is not caught as an IOException.
		out.write(body.getBytes("UTF-8"));
		out.close();
		return connection;
	}

	static String read(HttpURLConnection connection) throws IOException {
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		// Bytes are decoded only once complete, so a multi-byte character split across two
		// 4096-byte reads still decodes correctly.
		return out.toString("UTF-8");
	}
}
