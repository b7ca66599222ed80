/*
 * When run, makes the held view clickable again.
 */
package com.dalvolin.ui;

import android.view.View;

/**
 * 延时后恢复按钮的点击。
 */
final class ViewEnableRunnable implements Runnable {
    private final View view;

    ViewEnableRunnable(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.setClickable(true);
    }
}
