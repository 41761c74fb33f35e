package com.lansano.fly.activity.main.webview;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.lansano.fly.R;
import com.lansano.fly.base.BaseActivity;
import com.lansano.fly.widget.x5webview.X5WebView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Opens the web page of the "url" extra (links of ads, news, games) in an X5WebView. The toolbar
 * title follows the page title; back first goes back inside the page history, close leaves at once.
 */
public class WebViewActivity extends BaseActivity {

    private X5WebView webview = null;

    private TextView btn_toolbar_close = null;

    private String url = null;

    @Override
    public int getViewLayout() {
        return R.layout.webview;
    }

    @Override
    public void onInitView() {

        showContentView(true);

        btn_toolbar_close = (TextView) findViewById(R.id.btn_toolbar_close);
        btn_toolbar_close.setVisibility(View.VISIBLE);
        btn_toolbar_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webview = (X5WebView) findViewById(R.id.webview);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                setToolbarTitle(s);
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // links open in this view, not in the system browser
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated() {
        try {
            url = getIntent().getExtras().getString("url", "");
        } catch (Exception e) {
            url = "";
        }

        webview.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webview != null && webview.canGoBack()) {
            webview.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onRelease() {
        super.onRelease();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (webview != null) {
                    webview.destroy();
                }
            }
        } catch (Exception e) {
        }
    }

}
