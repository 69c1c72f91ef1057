/*
 * Defines the roles of the pay screen. The model checks a payment for a uid, and the view then
 * opens a web pay page with a URL, starts the in-app payment, or reports a failure.
 */
package com.belvenor.jqgamesdk.pay;

import android.support.annotation.NonNull;

import com.belvenor.jqgamesdk.base.BasePresenter;
import com.belvenor.jqgamesdk.base.BaseView;
import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.bean.result.ResultPayCheckBody;

import io.reactivex.Observer;

public interface PayContract {

    interface PayPresenter extends BasePresenter { }

    interface PayView extends BaseView<PayPresenter> {
        String getUid();
        void showPayPage(String url);
        void startPay();
        void onPayFail(String error);
    }

    interface PayModel {
        void checkPay(@NonNull String uid, Observer<ResultContent<ResultPayCheckBody>> observer);
    }
}
