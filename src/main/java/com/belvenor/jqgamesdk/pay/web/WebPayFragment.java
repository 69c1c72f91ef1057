/*
 * Shows a payment page in a WebView inside a fragment. onCreate builds the page URL from the
 * arguments: bank-card payments use the given URL as it is, and other payments add the PaymentInfo
 * as URL-encoded JSON in a jsonData query parameter. onCreateView inflates the layout and finds
 * the views, and onActivityCreated then sets up the WebView and loads the URL, so both payUrl and
 * webView are ready by then. While the page is open, the "return_game" URL closes the host
 * activity, and weixin and alipay links are passed to external apps.
 */
package com.belvenor.jqgamesdk.pay.web;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.belvenor.jqgamesdk.base.BaseFragment;
import com.belvenor.jqgamesdk.bean.cp.PaymentInfo;
import com.belvenor.jqgamesdk.utils.RequestBuilder;
import com.belvenor.jqgamesdk.utils.SdkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebPayFragment extends BaseFragment implements View.OnClickListener {
    private WebView webView;
    private Button closeButton;
    /**
     * Set in onCreate and loaded in setupWebView; paymentInfo is only set when the payment is not
     * a bank-card payment.
     */
    private String payUrl;
    private PaymentInfo paymentInfo;

    /**
     * Returns a fragment with no arguments; the caller must call setArguments before onCreate
     * runs, because onCreate reads getArguments() without a null check.
     */
    public static WebPayFragment newInstance() {
        return new WebPayFragment();
    }

    private String encodeUrl(String json) {
        String jsonParams = "";
        try {
            // Form-encodes the JSON as UTF-8, so {"a":1} becomes %7B%22a%22%3A1%7D and spaces
            // become '+'.
            jsonParams = URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return jsonParams;
    }

    //设置界面
    private void initViews(View rootView) {
        webView = (WebView) rootView.findViewById(SdkUtils.getResourceId("pay_wv", "id"));
        closeButton = (Button) rootView.findViewById(SdkUtils.getResourceId("close_btn", "id"));
        closeButton.setOnClickListener(this);
    }

    private void setupWebView() {
        // JavaScript, JavaScript-opened windows and DOM storage are enabled for the payment page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            //6.0
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Must be an exact match with the "return_game" string resource; this URL closes
                // the activity instead of loading.
                if (url.equals(SdkUtils.getString(SdkUtils.getResourceId("return_game", "string")))) {
                    finishActivity();
                    return true;
                }

                // These scheme links are sent to an external app with ACTION_VIEW. Returning true
                // in both cases stops the WebView from trying to load the scheme itself, and if no
                // app can handle it, a toast asks the user to check that the client is installed.
                if (url.startsWith("weixin:") || url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, "请检查是否安装客户端", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }
                // Any other URL gets the default WebViewClient handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.loadUrl(payUrl);
    }

    private void finishActivity() {
        getActivity().finish();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Done here, not in onCreateView, because by now initViews has set webView and onCreate
        // has set payUrl.
        setupWebView();
    }

    @Override
    public void onClick(View v) {
        // The button id is looked up from resources at run time, not taken from a generated R
        // constant.
        if (v.getId() == SdkUtils.getResourceId("close_btn", "id")) {
            finishActivity();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        String url;
        // The argument keys are string resources; a missing bank-card flag defaults to false,
        // which takes the jsonData branch.
        boolean isBankCard = bundle.getBoolean(SdkUtils.getString(SdkUtils.getResourceId("key_is_bank_card_web_pay", "string")), false);
        if (isBankCard) {
            url = getArguments().getString(SdkUtils.getString(SdkUtils.getResourceId("key_pay_url", "string")));
        } else {
            paymentInfo = bundle.getParcelable("paymentInfo");
            String jsonData = encodeUrl(RequestBuilder.getInstance().webPayJson(paymentInfo));
            // The encoded JSON is added as the only query parameter after "?".
            url = getArguments().getString(SdkUtils.getString(SdkUtils.getResourceId("key_pay_url", "string"))) + "?jsonData=" + jsonData;
        }
        payUrl = url;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(SdkUtils.getResourceId("fragment_web_pay", "layout"), container, false);
        // The fragment itself is passed as the touch listener, so it must implement
        // View.OnTouchListener through BaseFragment.
        rootView.setOnTouchListener(this);
        initViews(rootView);
        return rootView;
    }


}
