/*
 * Generic view base: setPresenter links the view to its presenter.
 */
package com.belvenor.jqgamesdk.base;

public interface BaseView<T> {

    void setPresenter(T presenter);
}
