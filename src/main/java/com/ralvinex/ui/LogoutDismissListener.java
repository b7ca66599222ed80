/*
 * Dismiss listener for a LogoutActivity dialog; its onDismiss takes no action, so dismissing the
 * dialog changes no state.
 */
package com.ralvinex.ui;

import android.content.DialogInterface;

final class LogoutDismissListener implements DialogInterface.OnDismissListener {
    final LogoutActivity activity;

    LogoutDismissListener(LogoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
    }
}
