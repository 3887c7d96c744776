package com.britetia.smartclasses.in;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the site in a WebView. Opened with the forgot-password action it loads that page, with no
 * session; otherwise it loads the home page signed in with the session's AuthenticationToken.
 */
public class WebsiteActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_website);

        WebView loWebView = findViewById(R.id.webView);
        loWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this WebView and not in a browser.
        loWebView.setWebViewClient(new WebViewClient());

        if (getString(R.string.action_forgot_password).equals(getIntent().getAction())) {
            loWebView.loadUrl(getString(R.string.website_forgot_password_url));
        } else {
            Map<String, String> loHeaders = new HashMap<>();
            loHeaders.put("AuthenticationToken", AppGlobal.getLoginResponse().getAuthenticationToken());
            loWebView.loadUrl(getString(R.string.website_url), loHeaders);
        }
    }
}
