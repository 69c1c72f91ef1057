/*
 * Shows a web page listing gifts for the current account inside a WebView, and lets that page
 * close the hosting activity. The page address is built once per instance from SdkConfig's uid and
 * app name plus the device language tag, and it is loaded when the view is inflated. A custom
 * WebViewClient watches each navigation for a prefix held in a string resource and finishes the
 * activity when one matches. While the fragment is resumed, back presses are consumed: at the root
 * view they do nothing, and inside the WebView they step back through the page history.
 */
package com.belvenor.jqgamesdk.ball.gift;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvenor.jqgamesdk.base.BaseFragment;
import com.belvenor.jqgamesdk.config.SdkConfig;
import com.belvenor.jqgamesdk.utils.Logger;
import com.belvenor.jqgamesdk.utils.SdkUtils;

public class GiftFragment extends BaseFragment {

    /**
     * Built for each page, with the uid of the account logged in now.
     */
    private final String giftUrl;

    {
        // The instance initializer runs before the constructor body, so uid and language are read
        // when each fragment is created and stay fixed for that instance, because the field is
        // final.
        giftUrl = "https://app.portal.example/resetPass/gift-list.html"
                + "?uid=" + SdkConfig.uid
                + "&appId=" + SdkConfig.appName
                + "&language=" + SdkUtils.getLanguageTag();
    }


    private WebView webView;

    public GiftFragment() {

    }

    private void initWebView(View view) {
        // The id is looked up by name at runtime, so the inflated layout must contain a view with
        // exactly this id name, or webView is null and getSettings throws.
        webView = view.findViewById(SdkUtils.getResourceId("webwiew", "id"));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE fetches every load from the network instead of the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBlockNetworkImage(false);
        // setMixedContentMode exists only from Lollipop on, hence the version check; with
        // NEVER_ALLOW, http resources on an https page are not loaded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.requestFocus(View.FOCUS_DOWN);

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The close signal is any navigation whose URL starts with the close_gift string
                // resource; returning true keeps the WebView from loading that URL, and the
                // activity is finished instead.
                if (url.startsWith(SdkUtils.getString(SdkUtils.getResourceId("close_gift", "string")))) {
                    finishActivity();
                    return true;
                }

                // Every other URL gets the default handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.loadUrl(giftUrl);

        Logger.log("$Url", giftUrl);
    }

    public void finishActivity() {
        // getActivity() is null once the fragment is detached, so this works only while it is
        // attached.
        getActivity().finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("&language", giftUrl);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the XML root's layout params are not resolved against a
        // container.
        View view = inflater.inflate(SdkUtils.getResourceId("fragment_gift_cs", "layout"), null);
        initWebView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView's resources are released, and the field is cleared right after so the
        // destroyed view is not referenced again.
        webView.destroy();
        webView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 禁止返回键
        getView().setFocusableInTouchMode(true);
        // The root must be focusable in touch mode and focused to get key events; this listener
        // swallows only the release of back, so back does nothing at this level.
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                if (KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode) return true;
                return false;
            }
        });

        // 使WebView回到上一页
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Held-down repeats are ignored, and only the press steps back. At the first page
                // back is still consumed, so back never leaves the page.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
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
