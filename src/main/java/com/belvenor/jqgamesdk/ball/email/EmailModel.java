/*
 * Each method builds a JSON body with the RequestBuilder singleton and hands it, with the caller's
 * observer, to the matching RetrofitUtils call. No state is kept, and replies and errors go
 * straight to that observer.
 */
package com.belvenor.jqgamesdk.ball.email;

import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.utils.RequestBuilder;
import com.belvenor.jqgamesdk.utils.RetrofitUtils;

import io.reactivex.Observer;

import org.json.JSONObject;

public class EmailModel implements EmailBindContract.EmailBindModel {

    @Override
    public void sendCode(String email, String type, Observer<ResultContent<JSONObject>> observer) {
        // type is passed through unchanged; this class does not check it.
        RetrofitUtils.getInstance().sendVerificationCode(RequestBuilder.getInstance().sendVerificationCodeJson(email, type), observer);
    }

    @Override
    public void bindEmail(String uid, String email, String code, Observer<ResultContent<JSONObject>> observer) {
        RetrofitUtils.getInstance().bindEmail(RequestBuilder.getInstance().bindEmailJson(uid, email, code), observer);
    }

    @Override
    public void unbindEmail(String uid, String code, Observer<ResultContent<JSONObject>> observer) {
        RetrofitUtils.getInstance().unbindEmail(RequestBuilder.getInstance().unbindEmailJson(uid, code), observer);
    }
}
