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
 * Shows a spinning loading dialog while pages load in GameActivity.
 */
final class GameWebViewClient extends WebViewClient {
    final GameActivity activity;
    private Dialog loadingDialog;

    public GameWebViewClient(GameActivity activity2) {
        activity = activity2;
        // The dialog is built once and reused for every page load.
        loadingDialog = new Dialog(activity2,
                android.R.style.Theme_Translucent_NoTitleBar);
        // The spinner view and animation are stored on the activity, so restarting them in
        // onPageStarted uses the same objects.
        activity2.closeButton = new ImageView(activity2);
        activity2.closeButton.setImageDrawable(activity2.getResources()
                .getDrawable(ResourceUtils.getResourceId(activity2, "drawable", "com_xy_xysdk_iv_bg")));
        activity2.closeButton.setBackgroundDrawable(null);
        // Pivot type 1 with 0.5 turns the image about its own centre.
        activity2.rotateAnimation = new RotateAnimation(0.0f, 360.0f, 1,
                0.5f, 1, 0.5f);
        // A count of -1 repeats forever, one full turn each 1500 ms.
        activity2.rotateAnimation.setRepeatCount(-1);
        activity2.rotateAnimation.setDuration(1500);
        activity2.rotateAnimation.setInterpolator(new LinearInterpolator());
        activity2.closeButton.startAnimation(activity2.rotateAnimation);
        loadingDialog.setContentView(activity2.closeButton);
    }

    @Override
    public final void onPageFinished(WebView paramWebView, String paramString) {
        super.onPageFinished(paramWebView, paramString);
        // Cancelled on every finish, even if the dialog was never shown.
        loadingDialog.cancel();
    }

    @Override
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        super.onPageStarted(webView, str, bitmap);
        loadingDialog.show();
        activity.closeButton.startAnimation(activity.rotateAnimation);
        WindowManager.LayoutParams layoutParams = activity.loadingDialog.getWindow()
                .getAttributes();
        // The dialog window is set to 40 by 40 pixels on each start.
        layoutParams.width = 40;
        layoutParams.height = 40;
        loadingDialog.getWindow().setAttributes(layoutParams);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView paramWebView,
            String paramString) {
        boolean bool;
        try {
            bool = super.shouldOverrideUrlLoading(paramWebView, paramString);
        } catch (Exception e) {
            bool = true;
        }
        return bool;
    }
}
