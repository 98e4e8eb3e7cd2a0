/*
 * Loads the URL from the webUriString extra in a WebView with JavaScript enabled and checks each
 * navigation. A market: link or a Play Store web link goes to the system with ACTION_VIEW, and the
 * activity finishes whether or not that start succeeded. Any other URL keeps loading in the
 * WebView.
 */
package com.brinedor.applock.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Follows a promotion link in a WebView; the store link that it reaches opens in the store, and
 * the screen closes.
 */
public class TWebRedirectViewActivity extends Activity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the store link itself; returning
                // false lets other redirects continue in place.
                if (url.startsWith("market://") || url.startsWith("https://play.google.com/store/")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("webUriString"));
    }
}
