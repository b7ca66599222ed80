package com.ralvinex.ui;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps navigation inside the WebView and shows loading on each page start.
 */
final class FloatWebViewClient extends WebViewClient {
    public FloatWebViewClient(FloatWebActivity activity) {
        this.activity = activity;
    }

    final FloatWebActivity activity;

    @Override
    public final void onPageFinished(WebView paramWebView, String paramString) {
        super.onPageFinished(paramWebView, paramString);
    }

    @Override
    public final void onPageStarted(WebView paramWebView, String paramString,
            Bitmap paramBitmap) {
        super.onPageStarted(paramWebView, paramString, paramBitmap);
        // Shown on every page start, including in-page redirects.
        FloatWebActivity.showLoadingDialog(activity);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView paramWebView,
            String paramString) {
        // Every link, whatever its scheme, opens in this same WebView rather than another app.
        paramWebView.loadUrl(paramString);
        return true;
    }
}
