package com.u8.sdk;

/**
 * Stand-in for the U8 host framework: the pay plug-in interface.
 */
public interface IPay {

    void pay(PayParams params);

    boolean isSupportMethod(String methodName);
}
