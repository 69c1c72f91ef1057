/*
 * Pair of callbacks telling a listener that something was shown or hidden.
 */
package com.galdarel.sdk.listener;

public interface ShowListener {
	void onShow();

	void onHide();
}
