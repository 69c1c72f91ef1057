/*
 * Handles the two data steps of account registration: sending the registration request and storing
 * the resulting account. registerAccount builds the JSON through RequestBuilder and posts it
 * through RetrofitUtils, so the reply reaches the observer on the main thread. saveLoginInfo packs
 * the fields into one AccountInfo for AccountLoginModel.
 */
package com.belvenor.jqgamesdk.login.register;

import com.belvenor.jqgamesdk.bean.db.AccountInfo;
import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.bean.result.ResultRegisterBody;
import com.belvenor.jqgamesdk.login.AccountLoginModel;
import com.belvenor.jqgamesdk.utils.RequestBuilder;
import com.belvenor.jqgamesdk.utils.RetrofitUtils;
import com.belvenor.jqgamesdk.utils.SdkUtils;

import io.reactivex.Observer;

public class RegisterModel implements RegisterContract.Model {

    @Override
    public void registerAccount(String account, String pwd, String email, Observer<ResultContent<ResultRegisterBody>> observer) {
        // The login type is the text of the string resource named login_type_jq_account, looked up
        // by name at runtime.
        String loginType = SdkUtils.getString(SdkUtils.getResourceId("login_type_jq_account", "string"));
        // 注册不需要验证码
        RetrofitUtils.getInstance().register(RequestBuilder.getInstance().registerJson(account, pwd, email, loginType, ""), observer);
    }

    @Override
    public void saveLoginInfo(String uid, String userName, String pwd, String token, String loginType, String phone) {
        new AccountLoginModel().saveAccount(new AccountInfo(uid, userName, pwd, token, loginType, phone));
    }
}
