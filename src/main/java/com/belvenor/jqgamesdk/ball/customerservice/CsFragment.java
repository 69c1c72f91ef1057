/*
 * Shows the customer service web page in a WebView and closes the hosting activity when the page
 * navigates to a URL starting with the close_customer_services string. onCreateView inflates the
 * layout, and initWebView sets up scripting and storage, installs the clients and loads
 * serviceUrl. onResume takes over the Back key: the root view swallows it on release, and the
 * WebView uses it to step back through its own history. The shared webView field is read by these
 * listeners and cleared in onDestroy.
 */
package com.belvenor.jqgamesdk.ball.customerservice;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvenor.jqgamesdk.base.BaseFragment;
import com.belvenor.jqgamesdk.utils.Logger;
import com.belvenor.jqgamesdk.utils.SdkUtils;

/**
 * SDK客服页
 */
public class CsFragment extends BaseFragment {

    /**
     * Built for each page, with the language tag set now.
     */
    private final String serviceUrl = "https://app.vendor.example/resetPass/service.html?language=" + SdkUtils.getLanguageTag();

    private WebView webView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout params are not applied;
        // the fragment system attaches the returned view itself.
        View view = inflater.inflate(SdkUtils.getResourceId("fragment_gift_cs", "layout"), null);
        initWebView(view);
        return view;
    }

    private void initWebView(View view) {
        webView = view.findViewById(SdkUtils.getResourceId("webwiew", "id"));
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBlockNetworkImage(false);
        settings.setDomStorageEnabled(true);

        // The mixed-content setting exists only from Lollipop; it stops the page from loading
        // plain http resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // The WebView takes focus so the Back key reaches the key listener installed on it in
        // onResume.
        webView.requestFocus(View.FOCUS_DOWN);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The close prefix comes from a string resource; returning true stops the WebView
                // from loading that URL, and the activity finishes instead.
                if (url.startsWith(SdkUtils.getString(SdkUtils.getResourceId("close_customer_services", "string")))) {
                    closeService();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.loadUrl(serviceUrl);
        Logger.log("$Url", serviceUrl);
    }

    public void closeService() {
        // Finishes the whole hosting activity, not just this fragment, so the service page closes
        // with it.
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the fragment's own teardown, and the field is cleared so
        // the fragment no longer holds the destroyed view.
        webView.destroy();
        webView = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable in touch mode to receive key events; its listener
        // consumes the Back release, so Back does not close the activity while the root view has
        // focus.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                        return true;
                    }
                }
                return false;
            }
        });

        // 处理 webView 返回键
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back with no repeat is always consumed while the WebView has focus: its press
                // steps back in history, or does nothing on the first page. Held-key repeats fall
                // through.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    // Only the press moves back in history; the matching release also reaches the
                    // return below and is consumed.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && webView.canGoBack()) {
                        webView.goBack();
                    }
                    return true;
                }
                return false;
            }
        });
    }
}
