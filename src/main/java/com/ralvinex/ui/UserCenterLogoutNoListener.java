/*
 * Logs the user out from the user center when the dialog's negative button is pressed. It
 * dismisses the dialog and posts a what=1 message carrying the stored uid to BaseAnchorImpl's
 * handler. It then clears the login flag and the stored uid, token and account name, marks the
 * account as changed, sets the float window to showing and finishes the activity.
 */
package com.ralvinex.ui;

import android.os.Message;

import com.ralvinex.dialog.ChoiceDialog;
import com.ralvinex.dialog.OnNoClickListener;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.PreferenceUtils;

final class UserCenterLogoutNoListener implements OnNoClickListener {
    private final ChoiceDialog dialog;
    final UserCenterActivity activity;

    UserCenterLogoutNoListener(UserCenterActivity activity, ChoiceDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onNoClick() {
        dialog.dismiss();
        // Any exception while building or posting the message is swallowed, so the local logout
        // steps below still run.
        try {
            Message message = new Message();
            message.what = 1;
            message.obj = PreferenceUtils.getUid(activity);
            BaseAnchorImpl.mHandler.sendMessage(message);
        } catch (Exception e) {
        }

        BaseAnchorImpl.sIsLoginSuccess = false;
        PreferenceUtils.setUid(activity, "");
        PreferenceUtils.setToken(activity, "");
        PreferenceUtils.setHasChangeAccount(activity, "Y");
        PreferenceUtils.setAccountName(activity, "");
        PreferenceUtils.setFloatWindowShowing(activity, true);
        activity.finish();
    }
}
