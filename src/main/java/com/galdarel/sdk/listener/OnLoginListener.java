/*
 * Signals login cancel, failure, or completion carrying user id, name and token.
 */
package com.galdarel.sdk.listener;

public interface OnLoginListener {
	void OnLoginCancel();

	void OnLoginComplete(String userId, String username, String token);

	void OnLoginFailed();
}
