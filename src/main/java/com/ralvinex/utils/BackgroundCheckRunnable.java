/*
 * Delayed check that ForegroundMonitor posts on each activity pause: if the app is still
 * foreground and no activity has resumed since, it marks the app background and hides the float
 * window.
 */
package com.ralvinex.utils;

import android.util.Log;

import com.xy.xypay.utils.XYPaySDK;

final class BackgroundCheckRunnable implements Runnable {

    BackgroundCheckRunnable(ForegroundMonitor foregroundmonitor) {
        owner = foregroundmonitor;
    }

    @Override
    public final void run() {
        if (owner.foreground && owner.paused) {
            ForegroundMonitor.markBackground(owner);
            Log.i(ForegroundMonitor.TAG, "went background");
            // The float window is hidden only when the app-level float flag is on.
            if (BaseAnchorImpl.isApplicationFloat) {
                XYPaySDK.hideFloatWindow(ForegroundMonitor.appContext);
            }
        } else {
            Log.i(ForegroundMonitor.TAG, "still foreground");
        }
    }

    final ForegroundMonitor owner;
}
