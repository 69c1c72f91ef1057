/*
 * Each method builds a JSON body with RequestBuilder and forwards it with the caller's observer to
 * RetrofitUtils; replies and errors go straight to that observer.
 */
package com.belvenor.jqgamesdk.ball.usercenter;

import com.belvenor.jqgamesdk.bean.result.ResultCheckBindBody;
import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.config.SdkConfig;
import com.belvenor.jqgamesdk.utils.RequestBuilder;
import com.belvenor.jqgamesdk.utils.RetrofitUtils;

import io.reactivex.Observer;

import org.json.JSONObject;

public class UserCenterModel implements UserCenterContract.Model {

    @Override
    public void checkBind(String uid, Observer<ResultContent<ResultCheckBindBody>> observer) {
        RetrofitUtils.getInstance().checkBind(RequestBuilder.getInstance().checkBindJson(uid), observer);
    }

    // 绑定到当前登录的账号(SdkConfig.uid)
    @Override
    public void bindFacebook(String fbUserId, String fbToken, String businessToken, Observer<ResultContent<JSONObject>> observer) {
        // The uid is not a parameter: the static SdkConfig.uid is read at call time, so whatever
        // it holds then is sent.
        RetrofitUtils.getInstance().bindFb(RequestBuilder.getInstance().bindFbJson(fbUserId, fbToken, businessToken, SdkConfig.uid), observer);
    }
}
