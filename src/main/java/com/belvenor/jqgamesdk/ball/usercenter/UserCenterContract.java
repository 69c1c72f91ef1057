/*
 * Declares the account page's presenter, view and model. The model checks bind state, with replies
 * typed as ResultCheckBindBody, and binds Facebook. Each reply reaches the Observer passed in.
 */
package com.belvenor.jqgamesdk.ball.usercenter;

import com.belvenor.jqgamesdk.base.BaseView;
import com.belvenor.jqgamesdk.bean.result.ResultCheckBindBody;
import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.facebook.CallbackManager;

import io.reactivex.Observer;

import org.json.JSONObject;

/**
 * Contract of the account page: bind state and Facebook binding.
 */
public interface UserCenterContract {

    interface Presenter {
        void onUnbindDone();
        /**
         * Takes the Facebook SDK's CallbackManager, through which the login result comes back.
         */
        void login(CallbackManager callbackManager);
        void checkBindStatus();
    }

    interface View extends BaseView<Presenter> {
        void showToast(String msg);
        void updateBindingState();
    }

    interface Model {
        void checkBind(String uid, Observer<ResultContent<ResultCheckBindBody>> observer);
        void bindFacebook(String fbUserId, String fbToken, String businessToken, Observer<ResultContent<JSONObject>> observer);
    }
}
