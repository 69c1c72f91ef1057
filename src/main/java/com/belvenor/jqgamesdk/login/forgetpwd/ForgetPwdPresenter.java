/*
 * Validates the account and email typed into the view, sends them through the model, and turns the
 * server's response code into a toast. The presenter registers itself with the view in its
 * constructor. submit stops at the first failing check and shows a toast for it. Only when both
 * checks pass does it show loading and call the model, whose observer hides loading after any
 * response or error.
 */
package com.belvenor.jqgamesdk.login.forgetpwd;

import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.utils.SdkUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

public class ForgetPwdPresenter implements ForgetPwdContract.Presenter {
    private ForgetPwdContract.Model model;
    private ForgetPwdContract.View view;

    public ForgetPwdPresenter(ForgetPwdContract.Model m, ForgetPwdContract.View v) {
        model = m;
        view = v;
        view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void submit() {
        String account = view.getAccount();
        String email = view.getEmail();
        // The checks run in order and only the first failure is reported, so no request is sent
        // while either field is invalid.
        if(!SdkUtils.isMatchingRegex(account)){
            view.showToast(SdkUtils.getString(SdkUtils.getResourceId("please_enter_correct_account", "string")));
        }else if(!SdkUtils.isValidEmail(email)){
            view.showToast(SdkUtils.getString(SdkUtils.getResourceId("please_enter_correct_email", "string")));
        }else{
            view.showLoading();
            model.submitAccount(account, email, new Observer() {

                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Object o) {
                    // The observer is raw and receives Object, so the value is cast to the
                    // ResultContent shape here; any other type would throw ClassCastException at
                    // this line.
                    ResultContent<JSONObject> result = (ResultContent<JSONObject>) o;
                    // Codes other than these four show no toast, but loading is still hidden after
                    // the switch.
                    switch (result.getHead().getResponseCode()){
                        case "00000":
                            view.showToast(SdkUtils.getString(SdkUtils.getResourceId("submit_success", "string")));
                            break;
                        case "30060":
                            view.showToast(SdkUtils.getString(SdkUtils.getResourceId("account_no_exist", "string")));
                            break;
                        case "30084":
                            view.showToast(SdkUtils.getString(SdkUtils.getResourceId("send_email_fail", "string")));
                            break;
                        case "30087":
                            view.showToast(SdkUtils.getString(SdkUtils.getResourceId("account_email_no_matcher", "string")));
                            break;
                    }
                    view.hideLoading();
                }

                @Override
                public void onError(Throwable e) {
                    // Any failure delivered to onError, whatever its cause, is reported to the
                    // user as a network problem.
                    view.showToast(SdkUtils.getString(SdkUtils.getResourceId("submit_fail_please_check_network", "string")));
                    view.hideLoading();
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }
}
