/*
 * Declares the password change screen's presenter, view and model; the model's reply reaches the
 * Observer passed in.
 */
package com.belvenor.jqgamesdk.ball.modifypwd;

import com.belvenor.jqgamesdk.base.BaseView;
import com.belvenor.jqgamesdk.bean.result.ResultContent;

import io.reactivex.Observer;

import org.json.JSONObject;

/**
 * Contract of the password change screen.
 */
public interface ModifyPwdContract {

    /**
     * Unlike EmailPresenter this does not extend BasePresenter; it has onDetach instead of start.
     */
    interface Presenter {
        void onDetach();
        void modifyPassword(String uid, String oldPwd, String newPwd);
    }

    interface View extends BaseView<Presenter> {
        void onModifySuccess();
        void showError(String msg);
    }

    interface Model {
        void requestModify(String uid, String oldPwd, String newPwd, Observer<ResultContent<JSONObject>> observer);
    }
}
