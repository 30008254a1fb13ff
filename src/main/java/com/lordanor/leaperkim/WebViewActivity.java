/*
 * Shows one fixed privacy-policy page in a WebView, with a back view that finishes the activity.
 * JavaScript, script-opened windows and DOM storage are enabled. Wide viewport together with
 * overview mode scales the page to fit the screen width. The cache follows the default HTTP rules.
 */
package com.lordanor.leaperkim;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewActivity extends BaseActivity {

    String url = "https://www.wheelmaker.example/privacy-policy";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview);

        View btnBack = findViewById(R.id.img_back);
        btnBack.setOnClickListener(v -> finish());

        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);

        webView.loadUrl(url);
    }
}
