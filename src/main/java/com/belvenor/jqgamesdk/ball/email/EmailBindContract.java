/*
 * Declares the three roles of the email bind and unbind screen. The view receives its presenter
 * through setPresenter; the presenter exposes the user's actions. The model sends each request
 * without returning anything, and its reply reaches the Observer given.
 */
package com.belvenor.jqgamesdk.ball.email;

import com.belvenor.jqgamesdk.base.BasePresenter;
import com.belvenor.jqgamesdk.base.BaseView;
import com.belvenor.jqgamesdk.bean.result.ResultContent;

import io.reactivex.Observer;

import org.json.JSONObject;

/**
 * Contract of the email bind/unbind screen.
 */
public interface EmailBindContract {

    /**
     * Also inherits start from BasePresenter.
     */
    interface EmailPresenter extends BasePresenter {
        void sendCode(String email, String type);
        void bindEmail(String uid, String email, String code);
        void unbindEmail(String uid, String code);
    }

    interface EmailBindView extends BaseView<EmailPresenter> {
        void startCountDown();
        void showSendSuccess(String msg);
        void showSendError(String msg);
        void onBindSuccess();
        void showMessage(String msg);
        void showToast(String msg);
        void onUnbindSuccess(String msg);
        void showUnbindError(String msg);
    }

    /**
     * Every call is asynchronous: outcomes arrive only through the observer.
     */
    interface EmailBindModel {
        void sendCode(String email, String type, Observer<ResultContent<JSONObject>> observer);
        void bindEmail(String uid, String email, String code, Observer<ResultContent<JSONObject>> observer);
        void unbindEmail(String uid, String code, Observer<ResultContent<JSONObject>> observer);
    }
}
