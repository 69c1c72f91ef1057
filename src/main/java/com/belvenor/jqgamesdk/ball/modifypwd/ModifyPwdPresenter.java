/*
 * Connects the password screen to its model. modifyPassword forwards the uid and both encoded
 * passwords to model.requestModify and maps the reply's response code to a view callback. The
 * constructor registers the presenter with its view, so creating one is enough to wire the two
 * together.
 */
package com.belvenor.jqgamesdk.ball.modifypwd;

import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.bean.result.ResultHeader;
import com.belvenor.jqgamesdk.utils.SdkUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

public class ModifyPwdPresenter implements ModifyPwdContract.Presenter {

    private ModifyPwdContract.View view;
    private ModifyPwdContract.Model model;

    public ModifyPwdPresenter(ModifyPwdContract.Model model, ModifyPwdContract.View view) {
        this.view = view;
        this.model = model;
        view.setPresenter(this);
    }

    @Override
    public void onDetach() {

    }

    @Override
    public void modifyPassword(String uid, String oldPwd, String newPwd) {
        // Only three codes are handled: "00000" reports success, and "30088" and "30060" show the
        // old_pwd_error and user_exist messages. Any other code leaves the view unchanged, and a
        // transport failure reaches onError, which shows modify_pwd_error.
        model.requestModify(uid, oldPwd, newPwd, new Observer<ResultContent<JSONObject>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResultContent<JSONObject> result) {
                ResultHeader head = result.getHead();
                if ("00000".equals(head.getResponseCode())) {
                    view.onModifySuccess();
                } else if ("30088".equals(head.getResponseCode())) {
                    view.showError(SdkUtils.getString(SdkUtils.getResourceId("old_pwd_error", "string")));
                } else if ("30060".equals(head.getResponseCode())) {
                    view.showError(SdkUtils.getString(SdkUtils.getResourceId("user_exist", "string")));
                }
            }

            @Override
            public void onError(Throwable e) {
                view.showError(SdkUtils.getString(SdkUtils.getResourceId("modify_pwd_error", "string")));
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
