/*
 * Positive-button handler for UserCenterActivity's logout ChoiceDialog. It only dismisses that
 * dialog, so no logout state is touched and the activity stays open.
 */
package com.ralvinex.ui;

import com.ralvinex.dialog.ChoiceDialog;
import com.ralvinex.dialog.OnYesClickListener;

final class UserCenterLogoutYesListener implements OnYesClickListener {
    private final ChoiceDialog dialog;
    final UserCenterActivity activity;

    UserCenterLogoutYesListener(UserCenterActivity activity,
            ChoiceDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onYesClick() {
        this.dialog.dismiss();
    }
}
