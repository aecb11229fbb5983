/*
 * Screen that shows the licence HTML page bundled in the app assets inside a WebView with
 * JavaScript on; clickBack just finishes the activity.
 */
package com.dc.app.main.dc;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;

public class LicenseActivity extends BaseActivity {
    private WebView webView;

    public void clickBack(View view){

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);


        webView = findViewById(R.id.webview);
        webView.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps links tapped on the licence page inside this WebView instead
        // of handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:////android_asset/licence/licence.html");
    }
}
