/*
 * Declares no methods, so implementing it adds no callbacks.
 */
package com.galdarel.sdk.listener;

public interface LogoutListener {
}
