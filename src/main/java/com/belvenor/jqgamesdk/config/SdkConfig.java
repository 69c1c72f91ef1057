package com.belvenor.jqgamesdk.config;

import com.belvenor.jqgamesdk.utils.AppInfo;

import java.util.List;

/**
 * SDK全局配置和状态管理类
 * 集中管理SDK运行时所需的各种配置参数、状态标识和应用信息
 */
public class SdkConfig {

    /** 初始化下发：是否禁用悬浮球 */
    public static boolean isFloatDisabled;
    /** 客服电话 */
    public static String linkTel = "";
    /** 客服QQ */
    public static String linkQq = "";

    /** 是否已绑定邮箱 */
    public static boolean isBindEmail;
    /** 商品ID列表 */
    public static List<String> productIds;
    /** 已绑定的邮箱 */
    public static String email = "";
    /** Adjust登录事件token */
    public static String adjustLoginToken = "";
    /** Adjust注册事件token */
    public static String adjustRegisterToken = "";
    /** Adjust购买事件token */
    public static String adjustPurchaseToken = "";
    /** Adjust Facebook登录事件token */
    public static String adjustFbLoginToken = "";
    /** 广告ID */
    public static String advertisingId = "";
    /** Facebook主页 */
    public static String fcHomePage = "";

    /** 是否已绑定Facebook */
    public static boolean isBindFacebook;
    /** 当前登录账号 */
    public static String account;
    /** 设备ID */
    public static String deviceId;
    /** 登录令牌 */
    public static String token;
    /** 当前用户ID */
    public static String uid;

    // 应用信息（只读）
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
