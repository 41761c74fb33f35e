package com.lansano.fly.activity.main.webview;

import com.lansano.fly.R;
import com.lansano.fly.widget.x5webview.X5WebView;

/**
 * Opens the web page of the "url" extra (links of ads, news, games) the way ZhiboRoomActivity
 * does; back first goes back inside the page history, close leaves at once.
 */
public class WebViewActivity extends ZhiboRoomActivity {

    @Override
    public void onBackPressed() {
        X5WebView webview = (X5WebView) findViewById(R.id.webview);
        if (webview != null && webview.canGoBack()) {
            webview.goBack();
            return;
        }
        super.onBackPressed();
    }
}
