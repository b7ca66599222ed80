/*
 * Runs a 2000 ms window with 1000 ms ticks. Ticks do nothing, and when the window ends onFinish
 * calls YpfUtils.stopExitAppTimer.
 */
package com.dalvolin.utils;

import android.os.CountDownTimer;

/**
 * "再按一次退出"的计时：2 秒内再按才退出，到时结束计时。
 */
final class AppExitTimer extends CountDownTimer {

    AppExitTimer() {
        super(2000, 1000);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        YpfUtils.stopExitAppTimer();
    }
}
