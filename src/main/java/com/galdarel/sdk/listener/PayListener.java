package com.galdarel.sdk.listener;

/** 支付结果: "1" 成功, 其它为失败 */
public interface PayListener {
	void paySuccessed(String code, String msg);

	void payGoBack();
}
