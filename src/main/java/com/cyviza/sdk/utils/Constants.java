/*
 * Holds the SDK version string and the server addresses for unified order payment, the channel
 * login check and the statistics reports sent by TrackingIOReporter.
 */
package com.cyviza.sdk.utils;

public class Constants {


    public static final String VERSION = "5.3";


    public static final String URL_UNIFIED_ORDER_PAY = "https://api.unionplatform.example/unionapi.php?ac=pay_order";     // 调用统一下单接口

    public static final String CHANNEL_LOGIN_CHECK = "https://api.unionplatform.example/unionapi.php?ac=login";

    public static final String TACKINGIO_REPORT_URL = "https://api.statsplatform.example/app_statistics.php";

}
