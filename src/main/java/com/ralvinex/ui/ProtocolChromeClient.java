/*
 * Chrome client for ProtocolActivity's WebView. JavaScript alert, confirm and prompt dialogs get
 * the default WebChromeClient handling, progress updates are ignored, and each received page title
 * is copied into the activity's title text.
 */
package com.ralvinex.ui;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProtocolChromeClient extends WebChromeClient {
    final ProtocolActivity activity;
    
    ProtocolChromeClient(ProtocolActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onJsAlert(WebView view,
            String url, String message,
            JsResult result) {
        return super.onJsAlert(view, url, message,
                result);
    }

    @Override
    public final boolean onJsConfirm(WebView view,
            String url, String message,
            JsResult result) {
        return super.onJsConfirm(view, url, message,
                result);
    }

    @Override
    public final boolean onJsPrompt(WebView view,
            String url, String message, String defaultValue,
            JsPromptResult result) {
        return super.onJsPrompt(view, url, message,
                defaultValue, result);
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        // The title view is checked for null, so a title that arrives before that view exists is
        // dropped instead of causing a failure.
        if (activity.titleText != null) {
            activity.titleText.setText(title);
        }
    }
}
