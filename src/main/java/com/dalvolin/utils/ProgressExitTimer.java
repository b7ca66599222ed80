/*
 * Counts down 20 s, matching each timeout in PayRequestTask. onFinish sets progressNum to 0 before
 * calling dismissProgress, and ticks do nothing.
 */
package com.dalvolin.utils;

import android.os.CountDownTimer;

/**
 * 加载框超时：超过请求超时时间（20 秒）仍未关闭时，清零计数并关闭加载框。
 */
final class ProgressExitTimer extends CountDownTimer {

    ProgressExitTimer() {
        super(20000, 1000);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        YpfUtils.progressNum = 0;
        YpfUtils.dismissProgress();
    }
}
