/*
 * Passes WebView chrome events to FloatWebActivity: progress reaching 100 dismisses the activity's
 * loading dialog, each received title goes into its title text, and file chooser requests are
 * served by the activity.
 */
package com.ralvinex.ui;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class FloatWebChromeClient extends WebChromeClient {
    final FloatWebActivity activity;

    FloatWebChromeClient(FloatWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        if (progress == 100) {
            activity.dismissLoadingDialog();
        }
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        activity.titleText.setText(title);
    }

    @Override
    public final boolean onShowFileChooser(WebView view,
            ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        // The callback is kept on the activity so the chosen files can be delivered to it later,
        // and returning true tells WebView the request is being handled.
        activity.fileChooserCallback = filePathCallback;

        FloatWebActivity.openFileChooser(activity);
        return true;
    }
}
