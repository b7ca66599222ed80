/*
 * On the dialog's negative button, stores the preference that stops the floating-window tip from
 * showing again, then dismisses LoginActivity's dialog.
 */
package com.ralvinex.ui;

import com.ralvinex.dialog.OnNoClickListener;
import com.ralvinex.utils.PreferenceUtils;

final class LoginNoClickListener implements OnNoClickListener {
    final LoginActivity activity;

    LoginNoClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNoClick() {
        PreferenceUtils.setForbidFloatWinTipShow(activity, true);
        activity.mDialog.dismiss();
    }
}
