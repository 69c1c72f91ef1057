/*
 * Performs the automatic login with the account saved on the device. autoLogin asks the model
 * whether an account is saved and tells the view to show either the form or the logging-in dialog.
 * The view's delayed task then calls login, which picks a token check or an account-and-password
 * login by the saved login type. Each request reports to an RxJava Observer whose onNext casts the
 * result to ResultContent and switches on the response-code string. Code "00000" leads to
 * onLoginSuccess, which writes the shared static SdkConfig.token and SdkConfig.account and reports
 * to SdkFlow.loginCallBack.
 */
package com.belvenor.jqgamesdk.login;

import com.belvenor.jqgamesdk.bean.cp.LoginInfo;
import com.belvenor.jqgamesdk.bean.db.AccountInfo;
import com.belvenor.jqgamesdk.bean.result.ResultCheckTokenBody;
import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.bean.result.ResultLoginBody;
import com.belvenor.jqgamesdk.common.SdkFlow;
import com.belvenor.jqgamesdk.config.SdkConfig;
import com.belvenor.jqgamesdk.utils.SdkUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class LoginPresenter implements LoginContract.Presenter {

    private LoginContract.Model model;
    private LoginContract.View view;

    public LoginPresenter(LoginContract.Model m, LoginContract.View v) {
        model = m;
        view = v;
        // Registering with the view here gives it a presenter before the caller invokes autoLogin.
        view.setPresenter(this);
    }

    @Override
    public void autoLogin() {
        if (!model.hasSavedAccount()) {
            view.showFirstLogin();
        } else {
            view.showLoggingIn();
        }
    }

    /**
     * Called from the activity's delayed task. SdkConfig.token is set to the saved token before
     * either request; on success onLoginSuccess replaces it with the token the server returned.
     */
    @Override
    public void login() {
        // login is reached only through showLoggingIn, which autoLogin calls after hasSavedAccount
        // returned true, so a saved account is expected here.
        AccountInfo account = model.getSavedAccount();
        String loginType = account.getLoginType();
        SdkConfig.token = account.getToken();
        String checkTokenType = SdkUtils.getString(SdkUtils.getResourceId("login_type_check_token", "string"));
        // Calling equals on the resource string means a null saved login type still works and goes
        // to loginWithAccount. FirstLoginPresenter saves Facebook logins with this check-token
        // type, so they come back here as token checks; accounts saved with the account login type
        // take the password path.
        if (checkTokenType.equals(loginType)) {
            checkToken(account);
        } else {
            loginWithAccount(account);
        }
    }

    private void checkToken(final AccountInfo account) {
        model.requestCheckToken(account.getUid(), new Observer() {

            @Override
            public void onSubscribe(Disposable d) {
                // Do Nothing
            }

            // handleResult is not an Observer method. onNext calls it after an unchecked cast, so
            // the body type in the generic is never checked at runtime.
            public void handleResult(ResultContent<ResultCheckTokenBody> content) {
                String responseCode = content.getHead().getResponseCode();
                // "00000" stores the refreshed token and completes the login. "30002" shows the
                // closed-account text formatted with linkQq and linkTel. "30059" and "30011" show
                // a generic failure. These error cases return to the form, and any other code
                // shows nothing.
                switch (responseCode) {
                    case "00000":
                        account.setToken(content.getBody().getToken());
                        onLoginSuccess(account);
                        break;
                    case "30002":
                        String message = SdkUtils.formatString(
                                SdkUtils.getResourceId("your_account_has_been_closed", "string"),
                                SdkConfig.linkQq, SdkConfig.linkTel
                        );
                        view.showToast(message);
                        view.showFirstLogin();
                        break;
                    case "30059":
                    case "30011":
                        view.showToast(SdkUtils.getString(SdkUtils.getResourceId("login_fail", "string")));
                        view.showFirstLogin();
                        break;
                }
                // This runs after every branch, including unknown codes. After success the dialog
                // was already dismissed by onLoginSuccess, and the isShowing guard in the view
                // makes this second call do nothing.
                view.hideLoggingIn();
            }

            @Override
            public void onNext(Object o) {
                handleResult((ResultContent) o);
            }

            @Override
            public void onComplete() {
                // Do Nothing
            }

            @Override
            public void onError(Throwable e) {
                // On a transport error, a network-failure message is shown, the dialog is closed
                // and the user falls back to the form.
                view.showToast(SdkUtils.getString(SdkUtils.getResourceId("login_fail_please_check_network", "string")));
                view.hideLoggingIn();
                view.showFirstLogin();
            }
        });
    }

    private void loginWithAccount(final AccountInfo account) {
        // The saved password is passed on as stored, with no hashing here. FirstLoginPresenter
        // saves the hashed form it sent at login time.
        model.requestLogin(account.getAccount(), account.getPwd(), account.getLoginType(),
                new Observer() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // do nothing
                    }

                    public void handleResult(ResultContent<ResultLoginBody> content) {
                        String responseCode = content.getHead().getResponseCode();
                        // On success the server's uid, token and phone overwrite the saved values
                        // before onLoginSuccess persists the record. "30001" and "30002" close the
                        // dialog and reopen the form. The remaining listed codes only show a
                        // message, and unlisted codes do nothing.
                        switch (responseCode) {
                            case "00000":
                                ResultLoginBody body = content.getBody();
                                account.setUid(body.getUid());
                                account.setToken(body.getToken());
                                account.setPhone(body.getPhone());
                                onLoginSuccess(account);
                                break;
                            case "30001":
                                view.hideLoggingIn();
                                view.showToast(SdkUtils.getString(
                                        SdkUtils.getResourceId("account_or_pwd_error", "string")
                                ));
                                view.showFirstLogin();
                                break;
                            case "30002":
                                String message = SdkUtils.formatString(
                                        SdkUtils.getResourceId("your_account_has_been_closed", "string"),
                                        SdkConfig.linkQq, SdkConfig.linkTel
                                );
                                view.showToast(message);
                                view.hideLoggingIn();
                                view.showFirstLogin();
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
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((ResultContent) o);
                    }

                    @Override
                    public void onComplete() {
                        // Do Nothing
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showToast(SdkUtils.getString(
                                SdkUtils.getResourceId("login_fail_please_check_network", "string")
                        ));
                        view.hideLoggingIn();
                        view.showFirstLogin();
                    }
                });
    }

    /**
     * Order matters: SdkConfig.token and the saved account are updated before the login callback fires.
     * checkPermissionAndFinish runs last because it may finish the activity. view must be a
     * LoginActivity or the cast fails.
     */
    private void onLoginSuccess(AccountInfo account) {
        // The dialog is closed first so it is gone before checkPermissionAndFinish may add a
        // permission fragment or finish.
        view.hideLoggingIn();
        SdkConfig.token = account.getToken();
        model.saveAccount(account);
        notifyLoginListener(account);
        ((LoginActivity) view).checkPermissionAndFinish();
    }

    /**
     * Without a registered callback nothing is reported and SdkConfig.account is left unchanged.
     */
    private void notifyLoginListener(AccountInfo account) {
        if (SdkFlow.loginCallBack != null) {
            SdkConfig.account = account.getAccount();
            // LoginInfo carries only uid and token; the account name reaches the rest of the SDK
            // through SdkConfig.account.
            LoginInfo info = new LoginInfo(account.getUid(), account.getToken());
            SdkFlow.loginCallBack.onSuccess(info);
        }
    }
}
