/*
 * Runs the payment check when started and turns its outcome into one of three view actions:
 * starting the in-app payment, showing a web pay page, or failing.
 */
package com.belvenor.jqgamesdk.pay;

import android.text.TextUtils;

import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.bean.result.ResultPayCheckBody;
import com.belvenor.jqgamesdk.utils.SdkUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class PayPresenterImpl implements PayContract.PayPresenter {

    private PayContract.PayView view;
    private PayContract.PayModel model;

    public PayPresenterImpl(PayContract.PayView v, PayContract.PayModel m){
        view = v;
        model = m;
        // The presenter registers itself with the view in the constructor, so creating the object
        // is enough to connect the two.
        v.setPresenter(this);
    }

    @Override
    public void start() {
        model.checkPay(view.getUid(), new Observer<ResultContent<ResultPayCheckBody>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResultContent<ResultPayCheckBody> resultContent) {
                // Only code "00000" counts as success. Any other code, like any error in onError,
                // ends with the same pay_request_fail message, which also finishes the activity.
                if("00000".equals(resultContent.getHead().getResponseCode())){
                    String url = resultContent.getBody().getChangePayUrl();
                    // An empty or missing changePayUrl selects the in-app payment, while any
                    // non-empty URL is opened as a web pay page instead.
                    if(TextUtils.isEmpty(url)){
                        view.startPay();
                    }else{
                        view.showPayPage(url);
                    }
                }else{
                    view.onPayFail(SdkUtils.getString(SdkUtils.getResourceId("pay_request_fail", "string")));
                }
            }

            @Override
            public void onError(Throwable e) {
                view.onPayFail(SdkUtils.getString(SdkUtils.getResourceId("pay_request_fail", "string")));
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
