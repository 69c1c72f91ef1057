/*
 * The view supplies account and email and shows loading and messages; the presenter's submit hands
 * them to the model, which sends them.
 */
package com.belvenor.jqgamesdk.login.forgetpwd;

import com.belvenor.jqgamesdk.base.BasePresenter;
import com.belvenor.jqgamesdk.base.BaseView;
import com.belvenor.jqgamesdk.bean.result.ResultContent;

import io.reactivex.Observer;

import org.json.JSONObject;

/**
 * Contract of the forgotten-password screen.
 */
public interface ForgetPwdContract {

    interface View extends BaseView<Presenter> {
        String getAccount();
        String getEmail();
        void showToast(String msg);
        void showLoading();
        void hideLoading();
    }

    interface Presenter extends BasePresenter {
        void submit();
    }

    interface Model {
        /**
         * The answer body is typed as a plain JSONObject rather than a result bean.
         */
        void submitAccount(String account, String email, Observer<ResultContent<JSONObject>> observer);
    }
}
