/*
 * A single callback, onSuccess, with no arguments for exiting.
 */
package com.cyviza.sdk.listener;

public interface OnExitListener {

    void onSuccess();
}
