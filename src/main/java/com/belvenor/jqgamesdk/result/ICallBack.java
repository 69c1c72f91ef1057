package com.belvenor.jqgamesdk.result;

/**
 * The SDK's own callback, through which each flow reports back to the game.
 */
public interface ICallBack<T> {

    void onSuccess(T result);

    void onFail(String msg);
}
