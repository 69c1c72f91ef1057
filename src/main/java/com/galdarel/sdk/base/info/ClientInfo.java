package com.galdarel.sdk.base.info;

/** 客户端信息 */
public class ClientInfo {
	// 产品编号, "1151" 的产品可用QQ/微博网页登录
	public static String DefaultProductId = "1151";
}
