/*
 * Public fields for a payment outcome: the amount as a float and a message.
 */
package com.cyviza.sdk.listener;

public class PaymentResult {

    public float money;

    public String msg;
}
