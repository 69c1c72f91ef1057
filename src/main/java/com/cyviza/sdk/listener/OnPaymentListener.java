/*
 * Payment outcome: a PaymentResult on success, an int code and message on failure.
 */
package com.cyviza.sdk.listener;

public interface OnPaymentListener {

    void onPaySuccess(PaymentResult result);

    void onPayFailure(int code, String msg);
}
