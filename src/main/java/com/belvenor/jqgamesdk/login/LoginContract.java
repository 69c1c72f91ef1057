/*
 * Ties the login view, presenter and model together: the model supplies the saved account and the
 * token-check and login requests, and the view only shows states and messages.
 */
package com.belvenor.jqgamesdk.login;

import com.belvenor.jqgamesdk.base.BaseView;
import com.belvenor.jqgamesdk.bean.db.AccountInfo;
import com.belvenor.jqgamesdk.bean.result.ResultCheckTokenBody;
import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.bean.result.ResultLoginBody;

import io.reactivex.Observer;

/**
 * Contract of the login screen: the saved-account login, or the form when there is none.
 */
public interface LoginContract {

    interface View extends BaseView<Presenter> {
        void showFirstLogin();
        void showToast(String msg);
        /**
         * showLoggingIn and hideLoggingIn bracket a running request, so each show needs a matching
         * hide on every outcome.
         */
        void showLoggingIn();
        void hideLoggingIn();
    }

    interface Presenter {
        void autoLogin();
        void login();
    }

    interface Model {
        boolean hasSavedAccount();
        AccountInfo getSavedAccount();
        void requestCheckToken(String uid, Observer<ResultContent<ResultCheckTokenBody>> observer);
        void requestLogin(String account, String pwd, String loginType, Observer<ResultContent<ResultLoginBody>> observer);
        void saveAccount(AccountInfo account);
    }
}
