package com.ralvinex.ui;

import android.content.Context;

import com.ralvinex.dialog.OnYesClickListener;
import com.ralvinex.utils.AccountUtils;

/**
 * On confirmation, closes the dialog and then clears saved account data.
 */
final class LoginConfirmListener implements OnYesClickListener {
    private final Context context;
    final LoginActivity activity;

    LoginConfirmListener(LoginActivity activity2, Context context2) {
        activity = activity2;
        context = context2;
    }

    @Override
    public final void onYesClick() {
        activity.mDialog.dismiss();
        // Runs after the dismiss, so the dismiss listener acts before the data is gone.
        AccountUtils.clearAccountData(context);
    }
}
