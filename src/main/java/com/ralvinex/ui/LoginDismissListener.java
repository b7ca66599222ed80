package com.ralvinex.ui;

import android.content.DialogInterface;

/**
 * Rebuilds the login view whenever the dialog is dismissed, whichever button closed it.
 */
final class LoginDismissListener implements DialogInterface.OnDismissListener {
    final LoginActivity activity;

    LoginDismissListener(LoginActivity paramLoginActivity) {
        this.activity = paramLoginActivity;
    }

    @Override
    public final void onDismiss(DialogInterface paramDialogInterface) {
        activity.initView();
    }
}
