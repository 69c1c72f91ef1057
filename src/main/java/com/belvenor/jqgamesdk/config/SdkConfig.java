package com.belvenor.jqgamesdk.config;

import com.belvenor.jqgamesdk.utils.AppInfo;

import java.util.List;

/**
 * SDK全局配置和状态管理类
 * 集中管理SDK运行时所需的各种配置参数、状态标识和应用信息
 */
public class SdkConfig {

    // ========== 用户登录状态 ==========
    /** 用户是否已登录 */
    public static boolean isLoggedIn;
    /** 用户名 */
    public static String userName = "";
    /** 用户令牌 */
    public static String userToken = "";

    // ========== 支付相关状态 ==========
    /** 是否启用支付功能 */
    public static boolean isPayEnabled;
    /** 商品ID列表 */
    public static List<String> productIds;
    /** 当前订单ID */
    public static String orderId = "";
    /** 角色ID */
    public static String roleId = "";
    /** 服务器ID */
    public static String serverId = "";
    /** 额外数据 */
    public static String extraData = "";
    /** 通知URL */
    public static String notifyUrl = "";
    /** 返回URL */
    public static String returnUrl = "";
    /** 回调URL */
    public static String callbackUrl = "";

    // ========== SDK配置 ==========
    /** 是否调试模式 */
    public static boolean isDebugMode;
    /** 服务器地址 */
    public static String serverUrl;
    /** 应用ID */
    public static String appId;
    /** 应用密钥 */
    public static String appSecret;
    /** 应用Key */
    public static String appKey;

    // ========== 应用信息（只读） ==========
    /** 应用名称 */
    public static final String appName = AppInfo.getInstance().getAppName();
    /** 包名 */
    public static final String packageName = AppInfo.getInstance().getPackageName();
    /** 设备型号 */
    public static final String deviceModel = AppInfo.getInstance().getDeviceModel();
    /** 系统版本 */
    public static final String osVersion = AppInfo.getInstance().getOsVersion();
    /** SDK版本 */
    public static final String sdkVersion = AppInfo.getInstance().getSdkVersion();
    /** 渠道标识（渠道名_渠道ID） */
    public static final String channelTag = AppInfo.getInstance().getChannelName() + "_" + AppInfo.getInstance().getChannelId();
}
