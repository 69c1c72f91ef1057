/*
 * Hands a listener an integer bar state through one callback.
 */
package com.galdarel.sdk.listener;

public interface ActionBarlistener {
	void changeBar(int state);
}
