/*
 * Two no-argument callbacks that BasePopBackground invokes from its icon clicks.
 */
package com.galdarel.sdk.listener;

/** 弹窗背景的返回与关闭按钮 */
public interface PopWindowInterface {
	void closewindow();

	void backbuttonclick();
}
