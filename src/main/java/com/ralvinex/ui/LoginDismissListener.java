/*
 * Calls LoginActivity's initView to rebuild its views whenever the dialog this listener is
 * attached to is dismissed.
 */
package com.ralvinex.ui;

import android.content.DialogInterface;

final class LoginDismissListener implements DialogInterface.OnDismissListener {
    final LoginActivity activity;

    LoginDismissListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.initView();
    }
}
