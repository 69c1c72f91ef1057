/*
 * Runs the user center's server calls and the Facebook bind flow. checkBindStatus reads the
 * account's email and Facebook binding from the model and stores them in SdkConfig's static
 * fields, which the view then renders. login signs out any live Facebook session, registers a
 * callback on the fragment's CallbackManager and starts a login. On success it asks the Graph API
 * for token_for_business, then sends the Facebook user id, access token and that business token to
 * the model to bind. Reply codes are mapped to toasts, and in the bind reply only "00000" changes
 * SdkConfig.isBindFacebook.
 */
package com.belvenor.jqgamesdk.ball.usercenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.belvenor.jqgamesdk.bean.result.ResultCheckBindBody;
import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.bean.result.ResultHeader;
import com.belvenor.jqgamesdk.config.SdkConfig;
import com.belvenor.jqgamesdk.utils.Logger;
import com.belvenor.jqgamesdk.utils.SdkUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterPresenter implements UserCenterContract.Presenter {

    private UserCenterContract.View view;
    private UserCenterContract.Model model;

    public UserCenterPresenter(UserCenterContract.View view) {
        // The model is created here rather than passed in, so this presenter always works with a
        // UserCenterModel.
        this.model = new UserCenterModel();
        this.view = view;
        this.view.setPresenter(this);
    }

    /**
     * accessToken is final because the anonymous callback reads it after the asynchronous request
     * returns.
     */
    private void requestBusinessToken(final AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object,
                            GraphResponse response) {
                        // A failed request, e.g. no network or a rejected token, gives no object.
                        if (object == null) {
                            view.showToast(SdkUtils.getString(SdkUtils.getResourceId("network_exception", "string")));
                            return;
                        }
                        try {
                            // getString throws when the field is absent, and then the bind is
                            // skipped and the user is told it failed.
                            String businessToken = object.getString("token_for_business");
                            // TextUtils.isEmpty also treats null as empty, so the value passed to
                            // bindFacebook is never null.
                            if (TextUtils.isEmpty(businessToken)) {
                                businessToken = "";
                            }
                            Logger.log("$businessToken", businessToken);
                            bindFacebook(accessToken.getUserId(), accessToken.getToken(), businessToken);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            view.showToast(SdkUtils.getString(SdkUtils.getResourceId("bind_facebook_fail", "string")));
                        }
                    }

                });
        Bundle parameter = new Bundle();
        // The Graph "me" request asks only for this field.
        parameter.putString("fields", "token_for_business");
        request.setParameters(parameter);
        // The request runs asynchronously, so the toast or bind call in onCompleted happens after
        // login has returned.
        request.executeAsync();
    }

    private void bindFacebook(String facebookUid, String accessToken, String businessToken) {
        Logger.log("$Msg", facebookUid);

        model.bindFacebook(facebookUid, accessToken, businessToken, new Observer<ResultContent<JSONObject>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResultContent<JSONObject> result) {
                Logger.log("$ResponseCode", result.getHead().getResponseCode());
                Logger.log("$ResponseCode", result.getHead().getResponseMsg());
                // The flag is set before updateBindingState so the view reads the new value; codes
                // other than the four listed produce no change and no message.
                switch (result.getHead().getResponseCode()) {
                    case "00000":
                        SdkConfig.isBindFacebook = true;
                        view.updateBindingState();
                        break;
                    case "30090":
                        view.showToast(SdkUtils.getString(SdkUtils.getResourceId("bind_facebook_fail", "string")));
                        break;
                    case "30094":
                        view.showToast(SdkUtils.getString(SdkUtils.getResourceId("facebook_is_used", "string")));
                        break;
                    case "30089":
                        view.showToast(SdkUtils.getString(SdkUtils.getResourceId("current_uid_is_bind", "string")));
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                // Transport failures show the same network_exception text as a failed Graph
                // request.
                view.showToast(SdkUtils.getString(SdkUtils.getResourceId("network_exception", "string")));
            }

            @Override
            public void onComplete() {

            }
        });

    }

    @Override
    public void onUnbindDone() {
    }


    @Override
    public void login(CallbackManager callbackManager) {
        // An unexpired session is logged out first, so the login below starts a new session rather
        // than reusing the current token.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isLoggedIn) {
            LoginManager.getInstance().logOut();
        }
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                requestBusinessToken(result.getAccessToken());
            }

            // Cancellation and Facebook errors produce no message, and nothing is bound.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });
        // The view is cast to UserCenterFragment so the login is started from that fragment, which
        // means this presenter works only with that view type; the result comes back through the
        // fragment's onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(((UserCenterFragment) view),
                Arrays.asList("public_profile", "email"));
    }

    @Override
    public void checkBindStatus() {
        model.checkBind(SdkConfig.uid, new Observer<ResultContent<ResultCheckBindBody>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResultContent<ResultCheckBindBody> result) {
                ResultHeader head = result.getHead();
                // Any other code, and any error, leaves SdkConfig and the view unchanged, so the
                // labels keep their earlier values.
                if("00000".equals(head.getResponseCode())){
                    ResultCheckBindBody body = result.getBody();
                    // All three SdkConfig fields are overwritten together from one reply before
                    // the view is asked to redraw.
                    SdkConfig.isBindEmail = body.isBindEmail();
                    SdkConfig.isBindFacebook = body.isBindFB();
                    SdkConfig.email = body.getEmail();
                    Logger.log("$CheckBind", "sIsBindEmail:"+ SdkConfig.isBindEmail);
                    Logger.log("$CheckBind", "sIsBindFacebook"+ SdkConfig.isBindFacebook);
                    Logger.log("$CheckBind", "sEmail"+ SdkConfig.email);
                    view.updateBindingState();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }
}
