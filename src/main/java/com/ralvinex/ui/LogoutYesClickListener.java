package com.ralvinex.ui;

import com.ralvinex.dialog.OnYesClickListener;

/**
 * On "yes", closes the dialog and the logout activity.
 */
final class LogoutYesClickListener implements OnYesClickListener {
    final LogoutActivity activity;

    LogoutYesClickListener(LogoutActivity paramLogoutActivity) {
        activity = paramLogoutActivity;
    }

    @Override
    public final void onYesClick() {
        activity.dialog.dismiss();
        activity.finish();
    }
}
