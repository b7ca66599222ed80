package com.ralvinex.ui;

import com.ralvinex.dialog.OnYesClickListener;

/**
 * On "yes" (进入论坛), closes the dialog, answers the forum way and closes the logout activity.
 */
final class LogoutYesClickListener implements OnYesClickListener {
    final LogoutActivity activity;

    LogoutYesClickListener(LogoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onYesClick() {
        activity.dialog.dismiss();
        activity.notifyLogout(1002);
        activity.finish();
    }
}
