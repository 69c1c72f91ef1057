/*
 * Connects the email screen with the email model: each of the three operations hands the model a
 * request and maps the answer back onto the view. Every request passes a raw RxJava Observer,
 * whose onNext casts the item to ResultContent<JSONObject> and picks a message by the header's
 * response code, while onError shows a fixed message. Only the view and model given to the
 * constructor are held. The constructor registers this presenter with the view, so building it is
 * all the wiring needed.
 */
package com.belvenor.jqgamesdk.ball.email;

import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.bean.result.ResultHeader;
import com.belvenor.jqgamesdk.utils.SdkUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

public class EmailBindPresenter implements EmailBindContract.EmailPresenter {

    private EmailBindContract.EmailBindView view;
    private EmailBindContract.EmailBindModel model;

    public EmailBindPresenter(EmailBindContract.EmailBindModel model, EmailBindContract.EmailBindView view) {
        this.view = view;
        this.model = model;
        this.view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void sendCode(final String email, final String type) {
        // The countdown starts before the request goes out, so it runs whatever the answer,
        // including a network failure.
        view.startCountDown();
        model.sendCode(email, type, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object result) {
                // The Observer is raw, so the item arrives as Object and has to be cast before its
                // header can be read.
                handleResult((ResultContent<JSONObject>) result);
            }

            @Override
            public void onError(Throwable e) {
                // Every transport failure shows the same check-internet message, whatever the
                // cause.
                view.showSendError(SdkUtils.getString(SdkUtils.getResourceId("check_internet", "string")));
            }

            @Override
            public void onComplete() {

            }

            private void handleResult(ResultContent<JSONObject> result) {
                ResultHeader head = result.getHead();
                // Each listed response code maps to one string; a code not listed here shows
                // nothing while the countdown keeps running.
                if ("00000".equals(head.getResponseCode())) {
                    /**成功*/
                    view.showSendSuccess(SdkUtils.getString(SdkUtils.getResourceId("send", "string")));
                } else if ("30092".equals(head.getResponseCode())) {
                    /**验证码重复*/
                    view.showSendError(SdkUtils.getString(SdkUtils.getResourceId("verification_repeat","string")));
                } else if ("30084".equals(head.getResponseCode())) {
                    /**邮箱类型错误*/
                    view.showSendError(SdkUtils.getString(SdkUtils.getResourceId("email_type_error","string")));
                } else if("30091".equals(head.getResponseCode())){
                    /**发送验证码异常*/
                    view.showSendError(SdkUtils.getString(SdkUtils.getResourceId("send_error","string")));
                }
            }
        });
    }

    @Override
    public void bindEmail(String uid, String email, String code) {
        model.bindEmail(uid, email, code, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object result) {
                handleResult((ResultContent<JSONObject>) result);
            }

            @Override
            public void onError(Throwable e) {
                // A failed bind request shows its own bind error text rather than the
                // check-internet message used by send and unbind.
                view.showMessage(SdkUtils.getString(SdkUtils.getResourceId("bing_email_error_req","string")));
            }

            @Override
            public void onComplete() {

            }

            private void handleResult(ResultContent<JSONObject> result) {
                ResultHeader head = result.getHead();
                if ("00000".equals(head.getResponseCode())) {
                    // Success goes to onBindSuccess, where the screen sets SdkConfig.isBindEmail
                    // and finishes.
                    view.onBindSuccess();
                } else if("30083".equals(head.getResponseCode())){
                    /**绑定邮箱异常*/
                    view.showMessage(SdkUtils.getString(SdkUtils.getResourceId("bind_email_error","string")));
                } else if("30081".equals(head.getResponseCode())){
                    /**此邮箱已被绑定*/
                    view.showMessage(SdkUtils.getString(SdkUtils.getResourceId("bind_email_exist","string")));
                } else if("30018".equals(head.getResponseCode())){
                    /**验证码不存在*/
                    view.showToast(SdkUtils.getString(SdkUtils.getResourceId("not_verification","string")));
                } else if("30017".equals(head.getResponseCode())){
                    /**验证码错误*/
                    view.showToast(SdkUtils.getString(SdkUtils.getResourceId("verification_error","string")));
                }
            }
        });
    }

    @Override
    public void unbindEmail(String uid, String code) {
        model.unbindEmail(uid, code, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object result) {
                handleResult((ResultContent<JSONObject>) result);
            }

            @Override
            public void onError(Throwable e) {
                // Both network and server failures of unbind go through showUnbindError, so the
                // screen has one path for unbind errors.
                view.showUnbindError(SdkUtils.getString(SdkUtils.getResourceId("check_internet", "string")));
            }

            @Override
            public void onComplete() {

            }

            private void handleResult(ResultContent<JSONObject> result) {
                ResultHeader head = result.getHead();
                // On success the message text is picked here and passed in, while on bind success
                // the screen picks its own text.
                if ("00000".equals(head.getResponseCode())) {
                    view.onUnbindSuccess(SdkUtils.getString(SdkUtils.getResourceId("unbing_success","string")));
                } else if("30093".equals(head.getResponseCode())){
                    /**解绑邮箱异常*/
                    view.showUnbindError(SdkUtils.getString(SdkUtils.getResourceId("unbind_error","string")));
                } else if("30092".equals(head.getResponseCode())){
                    /**验证码已存在*/
                    view.showUnbindError(SdkUtils.getString(SdkUtils.getResourceId("verification_exist","string")));
                } else if("30091".equals(head.getResponseCode())){
                    /**邮箱类型错误*/
                    view.showUnbindError(SdkUtils.getString(SdkUtils.getResourceId("unbind_email_type_error","string")));
                } else if("30017".equals(head.getResponseCode())){
                    /**验证码错误*/
                    view.showUnbindError(SdkUtils.getString(SdkUtils.getResourceId("verification_error","string")));
                } else if("30018".equals(head.getResponseCode())){
                    /**验证码不存在*/
                    view.showUnbindError(SdkUtils.getString(SdkUtils.getResourceId("unbind_not_verification","string")));
                }
            }
        });
    }

}
