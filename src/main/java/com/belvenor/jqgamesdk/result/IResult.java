package com.belvenor.jqgamesdk.result;

/**
 * The game's callback for one SDK call.
 */
public interface IResult<T> {

    void onSuccess(T result);

    void onFail(String msg);
}
