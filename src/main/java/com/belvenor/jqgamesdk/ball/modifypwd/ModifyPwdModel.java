/*
 * Builds the password change body with RequestBuilder and passes it with the observer to
 * RetrofitUtils, keeping no state.
 */
package com.belvenor.jqgamesdk.ball.modifypwd;

import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.utils.RequestBuilder;
import com.belvenor.jqgamesdk.utils.RetrofitUtils;

import io.reactivex.Observer;

import org.json.JSONObject;

public class ModifyPwdModel implements ModifyPwdContract.Model {

    @Override
    public void requestModify(String uid, String oldPwd, String newPwd, Observer<ResultContent<JSONObject>> observer) {
        RetrofitUtils.getInstance().modifyPwd(RequestBuilder.getInstance().modifyPwdJson(uid, oldPwd, newPwd), observer);
    }
}
