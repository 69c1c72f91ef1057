/*
 * Creates a new WebView on each call, with JavaScript and DOM storage turned on and a default
 * WebViewClient.
 */
package com.galdarel.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewUtil {
	// 页面内的链接在同一个WebView中打开
	@SuppressLint("SetJavaScriptEnabled")
	public static WebView buildWebView(Context context) {
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		return webView;
	}
}
