/*
 * A single callback with no arguments or result, onExit, for callers to implement.
 */
package com.belvenor.jqgamesdk.result;

public interface OnExitListener {

    void onExit();
}
