/*
 * The view hands out the typed account and password and shows progress and results, the presenter
 * runs account or Facebook login, and the model sends the requests and saves the login.
 */
package com.belvenor.jqgamesdk.login.first;

import com.belvenor.jqgamesdk.base.BaseView;
import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.bean.result.ResultFusionLoginBody;
import com.belvenor.jqgamesdk.bean.result.ResultLoginBody;
import com.facebook.CallbackManager;

import io.reactivex.Observer;

/**
 * Contract of the login form: account login and Facebook login.
 */
public interface FirstLoginContract {

    interface View extends BaseView<Presenter> {
        String getAccount();
        String getPassword();
        void showToast(String msg);
        void showLoggingIn();
        void hideLoading();
        void hideLoggingIn();
        void showProgress();
        void finishLogin();
    }

    interface Presenter {
        void onStart();
        /**
         * Takes the screen's Facebook CallbackManager, which only gets Facebook results when the
         * host forwards its activity results to it.
         */
        void facebookLogin(CallbackManager callbackManager);
        void accountLogin();
        void validateAndLogin();
    }

    interface Model {
        void requestFusionLogin(String userId, String appId, String token, String businessToken,
                                Observer<ResultContent<ResultFusionLoginBody>> observer);
        void requestAccountLogin(String account, String pwd, Observer<ResultContent<ResultLoginBody>> observer);
        /**
         * Takes the full set of account values, in the order FirstLoginModel passes them to
         * AccountInfo's constructor.
         */
        void saveLogin(String uid, String userName, String pwd, String token, String loginType, String phone);
    }
}
