/*
 * Closes the floating web page together with the user center, finishing the user center through
 * its static instance before finishing this activity.
 */
package com.ralvinex.ui;

import android.view.View;

final class FloatWebCloseClickListener implements View.OnClickListener {
    final FloatWebActivity activity;

    FloatWebCloseClickListener(FloatWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        UserCenterActivity.instance.finish();
        activity.finish();
    }
}
