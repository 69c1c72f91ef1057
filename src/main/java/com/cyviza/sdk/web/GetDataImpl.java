/*
 * Blocking form posts for the union and statistics servers. login, pay and loginPay all go through
 * post, which sends the already encoded parameter string and returns the body as UTF-8 text. Any
 * failure, including an HTTP error status, ends in "" after a log line, so an empty reply cannot
 * be told apart from a failed one.
 */
package com.cyviza.sdk.web;

import android.content.Context;

import com.cyviza.sdk.utils.SFLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls to the union and statistics servers: each posts a form string and returns
 * the response body, or an empty one when the request fails.
 */
public class GetDataImpl {

    private static GetDataImpl instance;

    private GetDataImpl() {
    }

    /**
     * The context is not used; one instance is shared by all callers.
     */
    public static synchronized GetDataImpl getInstance(Context context) {
        if (instance == null) {
            instance = new GetDataImpl();
        }
        return instance;
    }

    public String login(String url, String params) {
        return post(url, params);
    }

    public String pay(String url, String params) {
        return post(url, params);
    }

    public String loginPay(String url, String params) {
        return post(url, params);
    }

    private String post(String url, String params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 15 seconds each for connecting and for reading, so a call can block for about 30
            // seconds before it fails.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // params must already be in key=value&key=value form with URL encoding; post sends the
            // string unchanged.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(params.getBytes("UTF-8"));
            out.close();
            // On an HTTP status of 400 or above this throws, and the catch returns "".
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            SFLog.msg("request failed: " + url + " " + e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
