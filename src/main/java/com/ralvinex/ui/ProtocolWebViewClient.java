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

/**
 * Shows a spinning loading dialog during protocol page loads and keeps links in the WebView.
 */
final class ProtocolWebViewClient extends WebViewClient {
    final ProtocolActivity activity;
    private Dialog loadingDialog;

    public ProtocolWebViewClient(ProtocolActivity activity2) {
        activity = activity2;
        // Created once and reused for every page load.
        loadingDialog = new Dialog(activity2,
                android.R.style.Theme_Translucent_NoTitleBar);
        // The spinner is stored as the activity's backIcon, so onPageStarted restarts that same
        // view.
        activity2.backIcon = new ImageView(activity2);
        activity2.backIcon.setImageDrawable(activity2.getResources()
                .getDrawable(ResourceUtils.getResourceId(activity2, "drawable", "com_xy_xysdk_iv_bg")));
        activity2.backIcon.setBackgroundDrawable(null);
        // Pivot type 1 at 0.5 spins the image around its centre.
        activity2.loadingAnim = new RotateAnimation(0.0f, 360.0f, 1,
                0.5f, 1, 0.5f);
        // Spins endlessly, one turn every 1500 ms.
        activity2.loadingAnim.setRepeatCount(-1);
        activity2.loadingAnim.setDuration(1500);
        activity2.loadingAnim.setInterpolator(new LinearInterpolator());
        activity2.backIcon.startAnimation(activity2.loadingAnim);
        loadingDialog.setContentView(activity2.backIcon);
    }

    @Override
    public final void onPageFinished(WebView paramWebView, String paramString) {
        super.onPageFinished(paramWebView, paramString);
        // Cancelled on every finish, whether shown or not.
        loadingDialog.cancel();
    }

    @Override
    public final void onPageStarted(WebView paramWebView, String paramString,
            Bitmap paramBitmap) {
        super.onPageStarted(paramWebView, paramString, paramBitmap);
        loadingDialog.show();
        activity.backIcon.startAnimation(activity.loadingAnim);
        WindowManager.LayoutParams localLayoutParams = loadingDialog.getWindow()
                .getAttributes();
        // The dialog window is fixed at 40 by 40 pixels.
        localLayoutParams.width = 40;
        localLayoutParams.height = 40;
        loadingDialog.getWindow().setAttributes(localLayoutParams);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView paramWebView,
            String paramString) {
        // Links open in this WebView, not in another app.
        paramWebView.loadUrl(paramString);
        return true;
    }
}
