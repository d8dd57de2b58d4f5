/*
 * Hosts a full-screen WebView on the page named by the intent's "url" extra, with JavaScript and
 * DOM storage enabled. A plain WebViewClient keeps navigation inside the view. The back key steps
 * through the view's history and finishes the activity only when there is nothing left to go back
 * to.
 */
package com.norlavex.platform.net;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norlavex.platform.components.AGPLogger;

/**
 * Web payment page: a WebView on the "url" extra; links open in the same view.
 */
public class AGPBrowserAcitivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        AGPLogger.log("AGPBrowserAcitivity -> onCreate():url = " + url);
        webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // Without a url the view stays empty, and back finishes the activity at once.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
