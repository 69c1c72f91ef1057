/*
 * Passes a user id string to its listener in one callback.
 */
package com.galdarel.sdk.listener;

public interface LoginPayListener {
	void loginPaySuccess(String uid);
}
