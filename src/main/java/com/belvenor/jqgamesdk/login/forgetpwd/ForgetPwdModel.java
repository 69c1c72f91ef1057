/*
 * Sends a forgotten-password request: RequestBuilder turns the account and email into the request
 * body, RetrofitUtils sends it, and the given observer receives the server's answer envelope.
 */
package com.belvenor.jqgamesdk.login.forgetpwd;

import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.utils.RequestBuilder;
import com.belvenor.jqgamesdk.utils.RetrofitUtils;

import io.reactivex.Observer;

import org.json.JSONObject;

public class ForgetPwdModel implements ForgetPwdContract.Model {

    @Override
    public void submitAccount(String account, String email, Observer<ResultContent<JSONObject>> observer) {
        RetrofitUtils.getInstance().submitAccount(RequestBuilder.getInstance().submitAccountJson(account, email), observer);
    }
}
