/*
 * Hosts a payment by reading the PaymentInfo passed in its Intent and stopping at once when
 * required fields are empty. Otherwise it builds the pay model and presenter and starts a payment
 * check. The presenter's result picks the route: an in-app purchase through GooglePayHelper, which
 * receives the activity results forwarded to it, or a WebPayFragment loaded with the returned URL.
 * On success or failure it shows a toast, reports to SdkFlow.payCallBack when one is set, and
 * finishes the activity.
 */
package com.belvenor.jqgamesdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.belvenor.jqgamesdk.base.BaseActivity;
import com.belvenor.jqgamesdk.bean.cp.PaymentInfo;
import com.belvenor.jqgamesdk.common.SdkFlow;
import com.belvenor.jqgamesdk.pay.google.GooglePayHelper;
import com.belvenor.jqgamesdk.pay.web.WebPayFragment;
import com.belvenor.jqgamesdk.utils.ScreenUtils;
import com.belvenor.jqgamesdk.utils.FragmentUtil;
import com.belvenor.jqgamesdk.utils.SdkUtils;
import com.belvenor.jqgamesdk.utils.ToastUtils;

public class PayActivity extends BaseActivity implements PayContract.PayView{

    private PaymentInfo paymentInfo;
    private GooglePayHelper payHelper;
    private PayContract.PayPresenter presenter;

    /**
     * 创建启动支付Activity的Intent，并传入支付信息
     * @param context context
     * @param paymentInfo 支付信息
     * @return intent
     */
    public static Intent createIntent(Activity context, PaymentInfo paymentInfo){
        // The extra key "paymentInfo" must match the key read in onCreate and the one passed on to
        // the web fragment.
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("paymentInfo", paymentInfo);
        return intent;
    }

    /**
     * 检测必须传递的数据是否为空
     */
    private void checkRequiredFields() {
        // The bill number, amount, uid and product code must all be non-empty. If any is empty,
        // the failure is reported to the callback and the activity finishes, which onCreate
        // detects through isFinishing.
        if(TextUtils.isEmpty(paymentInfo.getCpBillNo()) ||
            TextUtils.isEmpty(paymentInfo.getOrderAmount()) ||
            TextUtils.isEmpty(paymentInfo.getUid()) ||
            TextUtils.isEmpty(paymentInfo.getProductCode())){
                showToast(SdkUtils.getString(SdkUtils.getResourceId("fill_in_completely", "string")));
                onPayFail(SdkUtils.getString(SdkUtils.getResourceId("fill_in_completely", "string")));
                finish();
        }
    }

    //PayContract.PayView

    @Override
    public String getUid() {
        // Returns an empty string rather than null when no payment info was supplied.
        return paymentInfo!= null ? paymentInfo.getUid() : "";
    }

    @Override
    public void setPresenter(PayContract.PayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showPayPage(String url) {
        WebPayFragment fragment = WebPayFragment.newInstance();
        Bundle bundle = new Bundle();
        // The bundle keys are read from string resources, so the fragment has to look them up the
        // same way; on this path the bank-card flag is always false.
        bundle.putBoolean(SdkUtils.getString(SdkUtils.getResourceId("key_is_bank_card_web_pay", "string")), false);
        bundle.putString(SdkUtils.getString(SdkUtils.getResourceId("key_pay_url", "string")), url);
        bundle.putParcelable("paymentInfo", paymentInfo);
        fragment.setArguments(bundle);
        FragmentUtil.addFragment(getSupportFragmentManager(), fragment, SdkUtils.getResourceId("content_fl", "id"));
    }

    @Override
    public void startPay() {
        // The helper is created only on this path, which is why onDestroy checks it for null
        // before unbinding.
        payHelper = new GooglePayHelper(this, paymentInfo);
        payHelper.bindBillingService();
    }

    @Override
    public void onPayFail(String errorMsg) {
        ToastUtils.show(errorMsg);
        if(SdkFlow.payCallBack != null){
            SdkFlow.payCallBack.onFail(errorMsg);
        }
        finish();
    }

    public void onPaySuccess(){
        String msg = SdkUtils.getString(SdkUtils.getResourceId("pay_success", "string"));
        ToastUtils.show(msg);
        if(SdkFlow.payCallBack != null){
            SdkFlow.payCallBack.onSuccess(msg);
        }
        finish();
    }

    public void showToast(String error){
        ToastUtils.show(error);
    }

    //override method

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        payHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SdkUtils.getResourceId("activity_pay", "layout"));
        paymentInfo = getIntent().getParcelableExtra("paymentInfo");
        checkRequiredFields();
        // Stops setup when checkRequiredFields has already finished the activity, so no payment
        // check is requested.
        if (isFinishing()) {
            return;
        }
        PayContract.PayModel model = new PayModelImpl();
        // The presenter's constructor registers it through setPresenter, and start immediately
        // sends the payment check for this uid.
        PayContract.PayPresenter presenter = new PayPresenterImpl(this, model);
        presenter.start();
        ScreenUtils.setFullScreen(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the helper only exists when the in-app payment was started
        if (payHelper != null) {
            payHelper.unbindBillingService();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so back presses never close this screen; it ends only through
        // the success or failure paths, which call finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
