/*
 * Reports whether init succeeded; a failure carries a code string.
 */
package com.cyviza.sdk.listener;

public interface OnInitListener {

    void onSuccess();

    void onFailure(String code);
}
