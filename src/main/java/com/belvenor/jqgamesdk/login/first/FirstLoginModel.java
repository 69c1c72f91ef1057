/*
 * Network and storage side of the login form: Facebook and account logins become JSON from
 * RequestBuilder sent by RetrofitUtils, and a login is saved through AccountLoginModel, so it
 * becomes the account the saved-account login reads later.
 */
package com.belvenor.jqgamesdk.login.first;

import com.belvenor.jqgamesdk.bean.db.AccountInfo;
import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.bean.result.ResultFusionLoginBody;
import com.belvenor.jqgamesdk.bean.result.ResultLoginBody;
import com.belvenor.jqgamesdk.login.AccountLoginModel;
import com.belvenor.jqgamesdk.utils.RequestBuilder;
import com.belvenor.jqgamesdk.utils.RetrofitUtils;
import com.belvenor.jqgamesdk.utils.SdkUtils;

import io.reactivex.Observer;

public class FirstLoginModel implements FirstLoginContract.Model {

    @Override
    public void requestFusionLogin(String userId, String appId, String token, String businessToken,
                                   Observer<ResultContent<ResultFusionLoginBody>> observer) {
        RetrofitUtils.getInstance().fbLoginVerify(RequestBuilder.getInstance().fbLoginVerifyJson(userId, appId, token, businessToken), observer);
    }

    @Override
    public void requestAccountLogin(String account, String pwd, Observer<ResultContent<ResultLoginBody>> observer) {
        // The login type comes from the string resource login_type_jq_account, not from the
        // caller, so every form login carries that one value.
        String loginType = SdkUtils.getString(SdkUtils.getResourceId("login_type_jq_account", "string"));
        RetrofitUtils.getInstance().login(RequestBuilder.getInstance().loginJson(account, pwd, loginType), observer);
    }

    @Override
    public void saveLogin(String uid, String userName, String pwd, String token, String loginType, String phone) {
        // A new AccountLoginModel per call suffices: it holds no state and only writes the shared
        // preference key.
        new AccountLoginModel().saveAccount(new AccountInfo(uid, userName, pwd, token, loginType, phone));
    }
}
