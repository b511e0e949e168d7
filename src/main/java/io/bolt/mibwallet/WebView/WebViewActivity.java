/*
 * Loads the URL from the intent into a WebView inside the app with JavaScript on, the page fitted
 * to the screen width and pop-up windows allowed. Without the extra, the view stays blank.
 */
package io.bolt.mibwallet.WebView;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.bolt.mibwallet.Base.MibActivity;
import io.bolt.mibwallet.R;

/**
 * Shows the page named by the "extra_url" extra, set up as the terms page in settings.
 */
public class WebViewActivity extends MibActivity {

    public static final String EXTRA_URL = "extra_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mib_activity_web_view);

        WebView webView = (WebView) findViewById(R.id.mib_activity_web_view_web_view);
        // A WebViewClient keeps followed links in this view instead of handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        // Wide viewport plus overview mode zoom the page out until its width fits the screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Starts at 100 percent zoom.
        webView.setInitialScale(100);

        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
