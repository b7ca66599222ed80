package com.ralvinex.ui;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Passes JavaScript dialogs to the default handling, ignores progress, and shows the page title.
 */
final class ProtocolChromeClient extends WebChromeClient {
    final ProtocolActivity activity;
    
    private ProtocolChromeClient(ProtocolActivity activity) {
        this.activity = activity;
    }

    ProtocolChromeClient(ProtocolActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public final boolean onJsAlert(WebView paramWebView,
            String paramString1, String paramString2,
            JsResult paramJsResult) {
        // Alerts, confirms and prompts behave as in a plain WebChromeClient.
        return super.onJsAlert(paramWebView, paramString1, paramString2,
                paramJsResult);
    }

    @Override
    public final boolean onJsConfirm(WebView paramWebView,
            String paramString1, String paramString2,
            JsResult paramJsResult) {
        return super.onJsConfirm(paramWebView, paramString1, paramString2,
                paramJsResult);
    }

    @Override
    public final boolean onJsPrompt(WebView paramWebView,
            String paramString1, String paramString2, String paramString3,
            JsPromptResult paramJsPromptResult) {
        return super.onJsPrompt(paramWebView, paramString1, paramString2,
                paramString3, paramJsPromptResult);
    }

    /**
     * Empty, so progress updates change nothing on screen.
     */
    @Override
    public final void onProgressChanged(WebView paramWebView, int paramInt) {
    }

    @Override
    public final void onReceivedTitle(WebView paramWebView, String paramString) {
        // A title that arrives while titleText is null is dropped, not kept for later.
        if (activity.titleText != null) {
            activity.titleText.setText(paramString);
        }
    }
}
