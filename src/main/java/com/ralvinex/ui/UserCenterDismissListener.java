/*
 * Positive-button handler for a ChoiceDialog shown by UserCenterActivity. It dismisses only the
 * dialog passed at construction and leaves the activity as it is.
 */
package com.ralvinex.ui;

import com.ralvinex.dialog.ChoiceDialog;
import com.ralvinex.dialog.OnYesClickListener;

final class UserCenterDismissListener implements OnYesClickListener {
    private final ChoiceDialog dialog;
    final UserCenterActivity activity;

    UserCenterDismissListener(UserCenterActivity activity,
            ChoiceDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onYesClick() {
        this.dialog.dismiss();
    }
}
