/*
 * Keeps navigation inside the floating web page's WebView, loading each link in the same view, and
 * asks FloatWebActivity to show its loading dialog at each page start.
 */
package com.ralvinex.ui;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class FloatWebViewClient extends WebViewClient {
    public FloatWebViewClient(FloatWebActivity activity) {
        this.activity = activity;
    }

    final FloatWebActivity activity;

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public final void onPageStarted(WebView view, String url,
            Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Shown at every page start, while dismissal is left to FloatWebChromeClient once progress
        // reaches 100.
        FloatWebActivity.showLoadingDialog(activity);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view,
            String url) {
        view.loadUrl(url);
        return true;
    }
}
