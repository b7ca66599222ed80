/*
 * Runs a 60-second countdown on the bind-phone screen's code button, showing the remaining seconds
 * once per second and re-enabling the button when time is up.
 */
package com.ralvinex.ui;

import android.os.CountDownTimer;

final class BindPhoneCountDownTimer extends CountDownTimer {
    final BindPhoneActivity activity;

    BindPhoneCountDownTimer(BindPhoneActivity activity) {
        super(60000L, 1000L);
        this.activity = activity;
    }

    @Override
    public final void onFinish() {
        activity.codeButton.setText("重新获取");
        activity.codeButton.setEnabled(true);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Subtracts 100 ms and truncates to whole seconds: a tick at 59,950 ms gives 59,850 / 1000
        // = 59, shown as "59s", and one at 1,050 ms gives 0.
        int secondTime = (int) (millisUntilFinished - 100L) / 1000;
        StringBuffer text = new StringBuffer();
        text.append(secondTime).append("s");
        activity.codeButton.setText(text);
    }
}
