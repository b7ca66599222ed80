/*
 * Counts down the 60-second wait on ModifyPwdActivity's get-code button. It relabels the button
 * once per second, and when time runs out it restores the retry label and enables the button
 * again.
 */
package com.ralvinex.ui;

import android.os.CountDownTimer;

final class ModifyPwdCountDownTimer extends CountDownTimer {
    final ModifyPwdActivity activity;

    ModifyPwdCountDownTimer(ModifyPwdActivity activity) {
        super(60000L, 1000L);
        this.activity = activity;
    }

    @Override
    public final void onFinish() {
        activity.getCodeButton.setText("重新获取");
        activity.getCodeButton.setEnabled(true);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // The cast applies before the division: with 30050 ms left, 29950 / 1000 = 29, shown as
        // "29s".
        StringBuffer text = new StringBuffer()
                .append((int) (millisUntilFinished - 100L) / 1000).append("s");
        activity.getCodeButton.setText(text);
    }
}
