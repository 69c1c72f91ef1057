/*
 * Builds the payment-check request body for a uid with RequestBuilder and sends it through
 * RetrofitUtils, handing over the given observer to receive the result.
 */
package com.belvenor.jqgamesdk.pay;

import android.support.annotation.NonNull;

import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.bean.result.ResultPayCheckBody;
import com.belvenor.jqgamesdk.utils.RequestBuilder;
import com.belvenor.jqgamesdk.utils.RetrofitUtils;

import io.reactivex.Observer;

public class PayModelImpl implements PayContract.PayModel {

    @Override
    public void checkPay(@NonNull String uid, Observer<ResultContent<ResultPayCheckBody>> observer) {
        String params = RequestBuilder.getInstance().payCheckJson(uid);
        RetrofitUtils.getInstance().payCheck(params, observer);
    }
}
