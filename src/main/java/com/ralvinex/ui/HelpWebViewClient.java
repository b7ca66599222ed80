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
 * Shows a spinning loading dialog while help pages load and keeps links in the WebView.
 */
final class HelpWebViewClient extends WebViewClient {
    final HelpActivity activity;
    private Dialog loadingDialog;

    public HelpWebViewClient(HelpActivity paramHelpActivity) {
        activity = paramHelpActivity;
        // One dialog per client, reused across all page loads.
        loadingDialog = new Dialog(paramHelpActivity,
                android.R.style.Theme_Translucent_NoTitleBar);
        // The spinner view and animation live on the activity, so onPageStarted restarts the same
        // objects.
        paramHelpActivity.loadingView = new ImageView(paramHelpActivity);
        paramHelpActivity.loadingView.setImageDrawable(paramHelpActivity.getResources()
                .getDrawable(ResourceUtils.getResourceId(paramHelpActivity, "drawable", "com_xy_xysdk_iv_bg")));
        paramHelpActivity.loadingView.setBackgroundDrawable(null);
        // Pivot type 1 with 0.5 centres the rotation on the image itself.
        paramHelpActivity.loadingAnim = new RotateAnimation(0.0f, 360.0f, 1,
                0.5f, 1, 0.5f);
        // Repeats without end, 1500 ms per full turn.
        paramHelpActivity.loadingAnim.setRepeatCount(-1);
        paramHelpActivity.loadingAnim.setDuration(1500);
        paramHelpActivity.loadingAnim.setInterpolator(new LinearInterpolator());
        paramHelpActivity.loadingView.startAnimation(paramHelpActivity.loadingAnim);
        loadingDialog.setContentView(paramHelpActivity.loadingView);
    }

    @Override
    public final void onPageFinished(WebView paramWebView, String paramString) {
        super.onPageFinished(paramWebView, paramString);
        // Cancelled on every page finish, shown or not.
        loadingDialog.cancel();
    }

    @Override
    public final void onPageStarted(WebView paramWebView, String paramString,
            Bitmap paramBitmap) {
        super.onPageStarted(paramWebView, paramString, paramBitmap);
        // Shown before the window is sized, and the animation restarts each time.
        loadingDialog.show();
        activity.loadingView.startAnimation(activity.loadingAnim);
        WindowManager.LayoutParams localLayoutParams = activity.loadingDialog.getWindow()
                .getAttributes();
        // Sets the dialog window to 40 by 40 pixels.
        localLayoutParams.width = 40;
        localLayoutParams.height = 40;
        loadingDialog.getWindow().setAttributes(localLayoutParams);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView paramWebView,
            String paramString) {
        // All links load here instead of going to another app.
        paramWebView.loadUrl(paramString);
        return true;
    }
}
