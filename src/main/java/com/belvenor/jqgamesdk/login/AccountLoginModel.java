/*
 * Saved-account storage and the login requests behind auto-login. The account lives as JSON under
 * one preference key, so saving writes over the previous one; the requests build a body with
 * RequestBuilder and hand it to RetrofitUtils along with the given observer.
 */
package com.belvenor.jqgamesdk.login;

import com.belvenor.jqgamesdk.bean.db.AccountInfo;
import com.belvenor.jqgamesdk.bean.result.ResultCheckTokenBody;
import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.bean.result.ResultLoginBody;
import com.belvenor.jqgamesdk.utils.RequestBuilder;
import com.belvenor.jqgamesdk.utils.RetrofitUtils;
import com.belvenor.jqgamesdk.utils.SpUtils;
import com.google.gson.Gson;

import io.reactivex.Observer;

/**
 * The saved account (one, the last logged in) and the requests that log it in again.
 */
public class AccountLoginModel implements LoginContract.Model {
    private static final String KEY_SAVED_ACCOUNT = "saved_account";

    @Override
    public boolean hasSavedAccount() {
        // Parses the stored JSON on each call; any non-null result counts as a saved account.
        return getSavedAccount() != null;
    }

    @Override
    public AccountInfo getSavedAccount() {
        // A fresh Gson each time and nothing cached, so a change from saveAccount shows on the
        // next read.
        return new Gson().fromJson(SpUtils.getInstance().getString(KEY_SAVED_ACCOUNT, ""), AccountInfo.class);
    }

    @Override
    public void requestCheckToken(String uid, Observer<ResultContent<ResultCheckTokenBody>> observer) {
        RetrofitUtils.getInstance().checkToken(RequestBuilder.getInstance().checkTokenJson(uid), observer);
    }

    @Override
    public void requestLogin(String account, String pwd, String loginType, Observer<ResultContent<ResultLoginBody>> observer) {
        RetrofitUtils.getInstance().login(RequestBuilder.getInstance().loginJson(account, pwd, loginType), observer);
    }

    @Override
    public void saveAccount(AccountInfo account) {
        SpUtils.getInstance().put(KEY_SAVED_ACCOUNT, new Gson().toJson(account));
    }
}
