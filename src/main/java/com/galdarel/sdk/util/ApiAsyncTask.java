/*
 * Runs one POST through HttpHelper off the main thread and reports it under the caller's cmd
 * number. cmd, url and body are fixed at construction, and status carries the HTTP code from
 * doInBackground to onPostExecute.
 */
package com.galdarel.sdk.util;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * 后台发送一个接口请求, 在主线程把结果交给监听者:
 * 应答200交 onSuccess, 其它状态交 onError, 连不上服务器则 onSuccess 收到 "网络连接失败"
 */
public class ApiAsyncTask extends AsyncTask<Void, Void, String> {
	static final String NETWORK_ERROR = "网络连接失败";
	private final int cmd;
	private final ApiRequestListener listener;
	private final String url;
	private final String body;
	private int status;

	public interface ApiRequestListener {
		void onSuccess(int cmd, Object data);

		void onError(int cmd, int statusCode);
	}

	/**
	 * Package-private, so only util classes such as MarketAPI create tasks.
	 */
	ApiAsyncTask(int cmd, ApiRequestListener listener, String url, String body) {
		this.cmd = cmd;
		this.listener = listener;
		this.url = url;
		this.body = body;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			HttpURLConnection connection = HttpHelper.open(url, body);
			status = connection.getResponseCode();
			return status == HttpURLConnection.HTTP_OK ? HttpHelper.read(connection) : null;
		} catch (IOException e) {
			Utils.E("ApiAsyncTask " + cmd + " " + e);
			return NETWORK_ERROR;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// Null only comes from a non-200 reply, so onError always receives a real HTTP status.
		if (result == null) {
			listener.onError(cmd, status);
		} else {
			listener.onSuccess(cmd, result);
		}
	}
}
