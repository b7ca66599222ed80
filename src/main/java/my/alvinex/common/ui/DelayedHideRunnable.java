/*
 * Runs when the logo display ends: stops the logo animation, hides the logo and posts message 12,
 * which UpdateHandler turns into callback.onStarted.
 */
package my.alvinex.common.ui;

import android.view.View;

import my.alvinex.common.update.UpdateManager;

/**
 * logo 显示结束后隐藏，并通知更新流程开始(12)
 */
public final class DelayedHideRunnable implements Runnable {

    private final UpdateViews views;

    public DelayedHideRunnable(UpdateViews views) {
        this.views = views;
    }

    @Override
    public void run() {
        views.logo.clearAnimation();
        views.logo.setVisibility(View.INVISIBLE);
        UpdateManager.sendWhat(12);
    }
}
