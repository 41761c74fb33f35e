/*
 * Extends the Tencent X5 WebView with JavaScript enabled. A plain WebViewClient is installed so
 * navigations load inside this same view.
 */
package com.lansano.fly.widget.x5webview;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * X5内核的WebView：开启JavaScript，页面内的链接在本控件里打开
 */
public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setWebViewClient(new WebViewClient());
        getSettings().setJavaScriptEnabled(true);
    }
}
