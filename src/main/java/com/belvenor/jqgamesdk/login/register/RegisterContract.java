/*
 * The view gives account, password and email and can close the page; the presenter offers
 * validation and registration as separate steps; the model sends the registration and saves the
 * login.
 */
package com.belvenor.jqgamesdk.login.register;

import com.belvenor.jqgamesdk.base.BasePresenter;
import com.belvenor.jqgamesdk.base.BaseView;
import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.bean.result.ResultRegisterBody;

import io.reactivex.Observer;

/**
 * Contract of the register screen.
 */
public interface RegisterContract {

    interface View extends BaseView<Presenter> {
        String getAccount();
        String getPassword();
        String getEmail();
        void showToast(String msg);
        void showLoading();
        void hideLoading();
        void closePage();
    }

    interface Presenter extends BasePresenter {
        void validateInput();
        void register();
    }

    interface Model {
        void registerAccount(String account, String pwd, String email, Observer<ResultContent<ResultRegisterBody>> observer);
        /**
         * Takes the same six values as FirstLoginContract's saveLogin, in the same order.
         */
        void saveLoginInfo(String uid, String userName, String pwd, String token, String loginType, String phone);
    }
}
