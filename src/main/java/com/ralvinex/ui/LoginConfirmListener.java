/*
 * Handles the confirm button of LoginActivity's dialog. It dismisses that dialog, then clears the
 * stored account data through AccountUtils, using the context given at construction.
 */
package com.ralvinex.ui;

import android.content.Context;

import com.ralvinex.dialog.OnYesClickListener;
import com.ralvinex.utils.AccountUtils;

final class LoginConfirmListener implements OnYesClickListener {
    private final Context context;
    final LoginActivity activity;

    LoginConfirmListener(LoginActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void onYesClick() {
        activity.mDialog.dismiss();
        AccountUtils.clearAccountData(context);
    }
}
