/*
 * Shows a web page in an X5WebView with a close button in the toolbar. The URL comes from the
 * intent's "url" extra, each page title is copied into the toolbar, and followed links stay in the
 * same view. When the activity is released the web view is destroyed.
 */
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

public class ZhiboRoomActivity extends BaseActivity {

    private X5WebView webview = null;

    private TextView btn_toolbar_close = null;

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
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // Each new page title loaded in the view replaces the toolbar title.
                setToolbarTitle(title);
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning false makes the web view load the link itself instead of handing it to
                // another app.
                return false;//这句代码可以使新的url利用当前的webview打开  而不是通过系统打开
            }
        });
    }

    private String url = null;

    @Override
    public void onActivityCreated() {

        try {
            // A missing extra falls back to an empty string, and missing extras entirely hit the
            // catch, so loadUrl is always called.
            url = getIntent().getExtras().getString("url", "");
        } catch (Exception e) {
            url = "";
        }

        webview.loadUrl(url);
    }

    @Override
    public void onRelease() {
        super.onRelease();
        try {
            // Teardown destroys the view only on API level 11 and above; any exception thrown
            // while destroying is swallowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (webview != null) {
                    webview.destroy();
                }
            }
        } catch (Exception e) {
        }
    }

}
