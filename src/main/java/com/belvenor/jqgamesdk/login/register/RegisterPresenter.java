/*
 * Validates registration input and sends the account, a hashed password and an optional email
 * through the model. On success it stores the new login and reports it to the game. validateInput
 * and register are separate steps: validateInput shows the loading indicator only when every check
 * passes, while register runs no checks and hides that indicator once the server replies or fails.
 * A success code leads to onLoginSuccess, which updates shared SDK state, saves the login, fires
 * the registration tracking event, notifies SdkFlow.loginCallBack and closes the page.
 */
package com.belvenor.jqgamesdk.login.register;

import android.text.TextUtils;

import com.belvenor.jqgamesdk.bean.cp.LoginInfo;
import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.bean.result.ResultRegisterBody;
import com.belvenor.jqgamesdk.common.SdkFlow;
import com.belvenor.jqgamesdk.config.SdkConfig;
import com.belvenor.jqgamesdk.utils.HashUtils;
import com.belvenor.jqgamesdk.utils.SdkUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class RegisterPresenter implements RegisterContract.Presenter {

    private RegisterContract.Model model;
    private RegisterContract.View view;

    public RegisterPresenter(RegisterContract.Model m, RegisterContract.View v) {
        model = m;
        view = v;
        view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void validateInput() {
        String username = view.getAccount();
        String password = view.getPassword();
        String email = view.getEmail();
        // The checks stop at the first failure. An empty email is accepted because email is
        // optional, but a non-empty one must be valid.
        if(!SdkUtils.isMatchingRegex(username)){
            view.showToast(SdkUtils.getString(SdkUtils.getResourceId("please_enter_correct_account", "string")));
        }else if(TextUtils.isEmpty(password)){
            view.showToast(SdkUtils.getString(SdkUtils.getResourceId("please_enter_the_pwd", "string")));
        }else if(password.length() < SdkUtils.getInteger(SdkUtils.getResourceId("pwd_min_length", "integer"))){
            view.showToast(SdkUtils.getString(SdkUtils.getResourceId("pwd_length", "string")));
        }else if(!TextUtils.isEmpty(email) && !SdkUtils.isValidEmail(email)){
            view.showToast(SdkUtils.getString(SdkUtils.getResourceId("please_enter_correct_email", "string")));
        }
        else{
            view.showLoading();
        }
    }

    @Override
    public void register() {
        final String account = view.getAccount();
        // The value from HashUtils.encrypt, not the typed text, is sent to the server and later saved
        // with the login info.
        final String password = HashUtils.encrypt(view.getPassword());
        String email = view.getEmail();
        model.registerAccount(account, password, email, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                ResultContent<ResultRegisterBody> result = (ResultContent<ResultRegisterBody>) o;
                // Any code not listed falls to the default failure toast, and loading is hidden
                // after every branch.
                switch (result.getHead().getResponseCode()){
                    case "00000":
                        view.showToast(SdkUtils.getString(SdkUtils.getResourceId("register_success", "string")));
                        // The uid and token from the response body become the session for the new
                        // account.
                        ResultRegisterBody body = result.getBody();
                        String newUid = body.getUid();
                        String newToken = body.getToken();
                        // An empty string is passed as the phone argument.
                        onLoginSuccess(newUid, account, password, newToken, "");
                        break;
                    case "30005":
                        view.showToast(SdkUtils.getString(SdkUtils.getResourceId("account_exist", "string")));
                        break;
                    case "30010":
                        view.showToast(SdkUtils.getString(SdkUtils.getResourceId("request_params_error", "string")));
                        break;
                    case "30022":
                        view.showToast(SdkUtils.getString(SdkUtils.getResourceId("register_exception", "string")));
                        break;
                    case "30081":
                        view.showToast(SdkUtils.getString(SdkUtils.getResourceId("email_exists", "string")));
                        break;
                    default:
                        view.showToast(SdkUtils.getString(SdkUtils.getResourceId("register_fail", "string")));
                        break;
                }
                view.hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                view.showToast(SdkUtils.getString(SdkUtils.getResourceId("register_fail", "string")));
                view.hideLoading();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void onLoginSuccess(String uid, String username, String password, String token, String phone){
        // The token is written to SdkConfig before saving and notifying, so code run from the
        // login callback already sees the new session.
        SdkConfig.token = token;
        // Saves the hashed password together with a login type read from the login_type_jq_account
        // string resource.
        model.saveLoginInfo(uid, username, password, token, SdkUtils.getString(SdkUtils.getResourceId("login_type_jq_account", "string")), phone);
        SdkUtils.trackEvent(SdkConfig.adjustRegisterToken);
        LoginInfo loginInfo = new LoginInfo(uid, token);
        // SdkConfig.account is updated only when a login callback is registered, while the page
        // closes in either case.
        if (SdkFlow.loginCallBack != null) {
            SdkConfig.account = username;
            SdkFlow.loginCallBack.onSuccess(loginInfo);
        }
        view.closePage();
    }

}
