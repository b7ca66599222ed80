/*
 * Shows a spinning loading overlay over the protocol WebView and keeps each link inside that view.
 * The constructor builds a translucent, untitled dialog holding an image view, plus an endlessly
 * repeating linear rotation of 1500 ms per turn, both stored on ProtocolActivity. Each page start
 * shows the dialog, restarts the rotation and sizes its window to 40 by 40, and each page finish
 * cancels the dialog.
 */
package com.ralvinex.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ralvinex.utils.ResourceUtils;

final class ProtocolWebViewClient extends WebViewClient {
    final ProtocolActivity activity;
    private Dialog loadingDialog;

    public ProtocolWebViewClient(ProtocolActivity activity) {
        this.activity = activity;
        loadingDialog = new Dialog(activity,
                android.R.style.Theme_Translucent_NoTitleBar);
        // The spinner is stored as the activity's loadingView, so onPageStarted restarts that same
        // view.
        activity.loadingView = new ImageView(activity);
        activity.loadingView.setImageDrawable(activity.getResources()
                .getDrawable(ResourceUtils.getResourceId(activity, "drawable", "com_xy_xysdk_iv_bg")));
        activity.loadingView.setBackgroundDrawable(null);
        // Pivots at half its own size, so the image spins around its centre.
        activity.loadingAnim = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // With INFINITE repeats the rotation never ends by itself, so only cancelling the dialog
        // takes it off screen.
        activity.loadingAnim.setRepeatCount(RotateAnimation.INFINITE);
        activity.loadingAnim.setDuration(1500);
        activity.loadingAnim.setInterpolator(new LinearInterpolator());
        activity.loadingView.startAnimation(activity.loadingAnim);
        loadingDialog.setContentView(activity.loadingView);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        loadingDialog.cancel();
    }

    @Override
    public final void onPageStarted(WebView view, String url,
            Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        loadingDialog.show();
        activity.loadingView.startAnimation(activity.loadingAnim);
        WindowManager.LayoutParams params = loadingDialog.getWindow()
                .getAttributes();
        // Window sizes are in pixels, so the overlay is 40 by 40 pixels on any screen.
        params.width = 40;
        params.height = 40;
        loadingDialog.getWindow().setAttributes(params);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view,
            String url) {
        // Loads the link into this same view and returns true, so WebView does not handle the URL
        // a second time.
        view.loadUrl(url);
        return true;
    }
}
