/*
 * Presenter base: start is the one method each presenter must provide.
 */
package com.belvenor.jqgamesdk.base;

public interface BasePresenter {

    void start();
}
