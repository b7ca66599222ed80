/*
 * Shows a spinning loading overlay over the game WebView while pages load. The constructor builds
 * a translucent, untitled dialog whose content is an image view, plus an endlessly repeating
 * linear rotation, both stored on GameActivity. Each page start shows the dialog, restarts that
 * rotation and sizes the window to 40 by 40, and each page finish cancels the dialog. URL
 * overrides use the default WebViewClient behaviour.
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

final class GameWebViewClient extends WebViewClient {
    final GameActivity activity;
    private Dialog loadingDialog;

    public GameWebViewClient(GameActivity activity) {
        this.activity = activity;
        loadingDialog = new Dialog(activity,
                android.R.style.Theme_Translucent_NoTitleBar);
        // The view and its animation are stored on the activity, so onPageStarted restarts the
        // rotation on the same view the dialog shows.
        activity.loadingView = new ImageView(activity);
        activity.loadingView.setImageDrawable(activity.getResources()
                .getDrawable(ResourceUtils.getResourceId(activity, "drawable", "com_xy_xysdk_iv_bg")));
        activity.loadingView.setBackgroundDrawable(null);
        // Pivots at half its own size, so the image turns about its own centre.
        activity.rotateAnimation = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // Repeats forever, one full turn each 1500 ms.
        activity.rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        activity.rotateAnimation.setDuration(1500);
        // Linear interpolation keeps the spin speed constant instead of easing in and out at the
        // ends of each turn.
        activity.rotateAnimation.setInterpolator(new LinearInterpolator());
        activity.loadingView.startAnimation(activity.rotateAnimation);
        loadingDialog.setContentView(activity.loadingView);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        loadingDialog.cancel();
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        loadingDialog.show();
        activity.loadingView.startAnimation(activity.rotateAnimation);
        WindowManager.LayoutParams layoutParams = activity.loadingDialog.getWindow()
                .getAttributes();
        // Window layout sizes are in pixels, so the overlay is 40 by 40 pixels whatever the screen
        // density.
        layoutParams.width = 40;
        layoutParams.height = 40;
        loadingDialog.getWindow().setAttributes(layoutParams);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view,
            String url) {
        try {
            return super.shouldOverrideUrlLoading(view, url);
        } catch (Exception e) {
            return true;
        }
    }
}
