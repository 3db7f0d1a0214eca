/*
 * Platform WebView that turns on JavaScript and DOM storage as it is inflated from layout, and
 * opens link navigation inside itself.
 */
package com.k9.abstractsdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 已设置好的WebView，用于支付页面和公告页面
 */
public class ReadyWebView extends WebView {

    /**
     * The only constructor takes layout attributes, and each instance gets its settings through
     * it.
     */
    public ReadyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        //页面内的跳转仍在本WebView中打开，使用者可另设WebViewClient
        setWebViewClient(new WebViewClient());
    }
}
