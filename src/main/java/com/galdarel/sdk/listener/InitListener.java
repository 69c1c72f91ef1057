package com.galdarel.sdk.listener;

/** 初始化结果: "1" 成功, "4" 失败 */
public interface InitListener {
	void initSuccessed(String code);
}
