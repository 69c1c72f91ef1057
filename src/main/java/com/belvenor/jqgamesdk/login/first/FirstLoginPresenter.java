/*
 * Backs the manual login form with two routes that end in completeLogin on response code "00000".
 * The account route starts with validateAndLogin, which checks the input and only asks the view
 * for the logging-in dialog. The view's delayed task then calls accountLogin, which hashes the
 * password and sends the request. The Facebook route logs in through the Facebook SDK, fetches
 * token_for_business from the Graph API and sends both tokens in fusionLogin. Results go to RxJava
 * Observers that switch on response-code strings and report failures through
 * SdkFlow.loginCallBack.onFail; success writes the shared SdkConfig.token and SdkConfig.account.
 */
package com.belvenor.jqgamesdk.login.first;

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
import com.belvenor.jqgamesdk.bean.cp.LoginInfo;
import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.bean.result.ResultFusionLoginBody;
import com.belvenor.jqgamesdk.bean.result.ResultLoginBody;
import com.belvenor.jqgamesdk.common.SdkFlow;
import com.belvenor.jqgamesdk.config.SdkConfig;
import com.belvenor.jqgamesdk.login.first.FirstLoginContract.Presenter;
import com.belvenor.jqgamesdk.utils.HashUtils;
import com.belvenor.jqgamesdk.utils.Logger;
import com.belvenor.jqgamesdk.utils.SdkUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstLoginPresenter implements Presenter {

    private FirstLoginContract.View view;
    private FirstLoginContract.Model model;

    public FirstLoginPresenter(FirstLoginContract.Model m, FirstLoginContract.View v) {
        model = m;
        view = v;
        // Attaching to the view here is how the fragment gets its presenter; creators need not
        // keep this instance.
        view.setPresenter(this);
    }

    @Override
    public void onStart() {
        //do nothing
    }

    @Override
    public void facebookLogin(CallbackManager callbackManager) {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

        if (isLoggedIn) {
            // A still-valid session is logged out so the login below starts from no current
            // Facebook session.
            LoginManager.getInstance().logOut();
        }
        // The callback is registered on the fragment's CallbackManager, which gets results only
        // because the fragment forwards onActivityResult to it.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        requestBusinessToken(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        String msg = SdkUtils.getContext().getString(SdkUtils.getResourceId("cancel_facebook_login", "string"));
                        view.showToast(msg);
                        // hideLoading calls show() on the fragment, which undoes the hide from
                        // showProgress below.
                        view.hideLoading();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        view.hideLoading();
                    }
                });
        // The cast requires the view to be a FirstLoginFragment; launching from the fragment
        // routes the result back to its onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions((FirstLoginFragment) view,
                Arrays.asList("public_profile", "email"));
        view.showProgress();
    }

    private void requestBusinessToken(final AccessToken accessToken) {

        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // An error reply has no object, and getString throws JSONException when the field
                // is absent; either way fusionLogin is not called and the form comes back.
                if (object == null) {
                    view.hideLoading();
                    return;
                }
                try {
                    String businessToken = object.getString("token_for_business");
                    // A null or empty value is replaced with "" before it is sent to the server.
                    if (TextUtils.isEmpty(businessToken)) {
                        businessToken = "";
                    }
                    Logger.log("$businessToken", businessToken);
                    fusionLogin(accessToken, businessToken);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    view.hideLoading();
                }
            }
        });
        Bundle parameters = new Bundle();
        // The fields parameter limits the Graph /me reply to token_for_business, the only field
        // read in the callback.
        parameters.putString("fields", "token_for_business");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void fusionLogin(final AccessToken accessToken, String businessToken) {
        // The Facebook user id, app id and access token string are sent with the business token
        // for the server to check.
        final String userId = accessToken.getUserId();
        final String appId = accessToken.getApplicationId();
        final String token = accessToken.getToken();

        model.requestFusionLogin(userId, appId, token, businessToken, new Observer() {

            @Override
            public void onSubscribe(Disposable d) {
                //do nothing
            }

            public void handleResult(ResultContent<ResultFusionLoginBody> content) {
                String responseCode = content.getHead().getResponseCode();
                // "00000" records the event under SdkConfig.adjustFbLoginToken and saves the
                // account with the check-token login type, so later automatic logins go through
                // LoginPresenter.checkToken. "30010" and "30022" ask the user to retry or use
                // another way. Any other code returns before hideLoggingIn and onFail, leaving the
                // screen as it is.
                switch (responseCode) {
                    case "00000":
                        SdkUtils.trackEvent(SdkConfig.adjustFbLoginToken);
                        ResultFusionLoginBody body = content.getBody();
                        String uid = body.getUid();
                        String userName = body.getUserName();
                        String pwd = body.getPwd();
                        String token = body.getToken();
                        String loginType = SdkUtils.getString(SdkUtils.getResourceId("login_type_check_token", "string"));
                        String phone = body.getPhone();
                        completeLogin(uid, userName, pwd, token, loginType, phone);
                        break;
                    case "30010":
                    case "30022":
                        view.showToast(SdkUtils.getString(SdkUtils.getResourceId("login_fail_please_again_or_other_way", "string")));
                        break;
                    default:
                        return;
                }
                // For "30022", the message is shown, the dialog is closed and the form restored,
                // and then onFail receives the server's response message. For "00000",
                // completeLogin has already run and only the dialog closing remains.
                view.hideLoggingIn();
                if (!"00000".equals(responseCode)) SdkFlow.loginCallBack.onFail(content.getHead().getResponseMsg());
            }

            @Override
            public void onNext(Object o) {
                handleResult((ResultContent) o);
            }

            @Override
            public void onComplete() {
                // do nothing
            }

            @Override
            public void onError(Throwable e) {
                view.showToast(SdkUtils.getString(SdkUtils.getResourceId("login_fail_please_check_network", "string")));
                view.hideLoggingIn();
                // String.valueOf gives the exception's toString, or "null" for a null throwable.
                SdkFlow.loginCallBack.onFail(String.valueOf(e));
            }
        });
    }

    @Override
    public void accountLogin() {
        final String account = view.getAccount();
        // The password is hashed once here, and the same hashed value is sent and passed to
        // completeLogin, so the saved password is the hashed form.
        final String pwd = HashUtils.encrypt(view.getPassword());
        model.requestAccountLogin(account, pwd, new Observer() {

            @Override
            public void onSubscribe(Disposable d) {
                // do nothing
            }

            public void handleResult(ResultContent<ResultLoginBody> content) {
                String responseCode = content.getHead().getResponseCode();
                // Success shows a message and completes the login with the typed account and the
                // account login type, which LoginPresenter.login later replays through
                // loginWithAccount. Each listed error shows its message and then, after the
                // switch, closes the dialog and reports onFail. Unlisted codes return without
                // either.
                switch (responseCode) {
                    case "00000":
                        String msg = SdkUtils.getString(SdkUtils.getResourceId("login_success", "string"));
                        view.showToast(msg);
                        ResultLoginBody body = content.getBody();
                        String uid = body.getUid();
                        String loginType = SdkUtils.getString(SdkUtils.getResourceId("login_type_jq_account", "string"));
                        String phone = body.getPhone();
                        completeLogin(uid, account, pwd, body.getToken(), loginType, phone);
                        break;
                    case "30001":
                        view.showToast(SdkUtils.getString(
                                SdkUtils.getResourceId("account_or_pwd_error", "string")
                        ));
                        break;
                    case "30002":
                        String message = SdkUtils.formatString(
                                SdkUtils.getResourceId("your_account_has_been_closed", "string"),
                                SdkConfig.linkQq, SdkConfig.linkTel
                        );
                        view.showToast(message);
                        break;
                    case "30003":
                        view.showToast(SdkUtils.getString(
                                SdkUtils.getResourceId("account_not_exist", "string")
                        ));
                        break;
                    case "30010":
                        view.showToast(SdkUtils.getString(
                                SdkUtils.getResourceId("request_params_error", "string")
                        ));
                        break;
                    case "30013":
                        view.showToast(SdkUtils.getString(
                                SdkUtils.getResourceId("signature_error", "string")
                        ));
                        break;
                    case "30018":
                        view.showToast(SdkUtils.getString(
                                SdkUtils.getResourceId("verification_code_expired", "string")
                        ));
                        break;
                    case "30017":
                        view.showToast(SdkUtils.getString(
                                SdkUtils.getResourceId("verification_code_error", "string")
                        ));
                        break;
                    case "30021":
                        view.showToast(SdkUtils.getString(
                                SdkUtils.getResourceId("login_type_exception", "string")
                        ));
                        break;
                    case "30045":
                        view.showToast(SdkUtils.getString(
                                SdkUtils.getResourceId("phone_num_no_exist", "string")
                        ));
                        break;
                    default:
                        return;
                }
                view.hideLoggingIn();
                if (!"00000".equals(responseCode)) SdkFlow.loginCallBack.onFail(content.getHead().getResponseMsg());
            }

            @Override
            public void onNext(Object o) {
                handleResult((ResultContent) o);
            }

            @Override
            public void onComplete() {
                // do nothing
            }

            @Override
            public void onError(Throwable e) {
                view.showToast(SdkUtils.getString(
                        SdkUtils.getResourceId("login_fail_please_check_network", "string")
                ));
                view.hideLoggingIn();
                SdkFlow.loginCallBack.onFail(String.valueOf(e));
            }
        });
    }

    /**
     * SdkConfig.token is updated before saving and before the login callback. finishLogin comes last
     * because it may close the activity.
     */
    private void completeLogin(String uid, String userName, String pwd, String token,
                               String loginType, String phone) {
        SdkConfig.token = token;
        model.saveLogin(uid, userName, pwd, token, loginType, phone);
        // LoginInfo carries only uid and token; the user name is published through
        // SdkConfig.account, and only when a callback is registered.
        LoginInfo info = new LoginInfo(uid, token);
        if (SdkFlow.loginCallBack != null) {
            SdkConfig.account = userName;
            SdkFlow.loginCallBack.onSuccess(info);
        }
        view.finishLogin();
    }

    @Override
    public void validateAndLogin() {
        String account = view.getAccount();
        String pwd = view.getPassword();
        // The checks run in order and the first failure shows its message and returns: account
        // pattern, non-empty password, then minimum length. If pwd_min_length is 6, a trimmed
        // "abc12" of 5 characters gets the pwd_length message. showLoggingIn, and so the request,
        // runs only when all three pass.
        if (!SdkUtils.isMatchingRegex(account)) {
            view.showToast(SdkUtils.getString(
                    SdkUtils.getResourceId("please_enter_correct_account", "string")
            ));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            view.showToast(SdkUtils.getString(SdkUtils.getResourceId("please_enter_the_pwd", "string")));
            return;
        }
        int minPwdLength = SdkUtils.getInteger(SdkUtils.getResourceId("pwd_min_length", "integer"));
        if (pwd.length() < minPwdLength) {
            view.showToast(SdkUtils.getString(SdkUtils.getResourceId("pwd_length", "string")));
            return;
        }
        // No request is sent here; the view's delayed task calls accountLogin after the configured
        // delay, and switching account cancels it.
        view.showLoggingIn();
    }
}
