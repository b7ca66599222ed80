/*
 * Turns messages posted to the float web screen into UI actions, comparing message.what with the
 * activity's showToastWhat and downloadBoxWhat fields. A toast message shows the activity's stored
 * toastMessage, a download-box message branches on Wi-Fi, and any other what value is ignored.
 */
package com.ralvinex.ui;

import android.os.Handler;
import android.os.Message;

import com.ralvinex.account.AccountManager;
import com.ralvinex.dialog.DownloadBoxDialog;
import com.ralvinex.utils.NetworkUtils;
import com.ralvinex.utils.ToastUtils;

final class FloatWebHandler extends Handler {
    final FloatWebActivity activity;

    FloatWebHandler(FloatWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == activity.showToastWhat) {
            ToastUtils.showToast(activity, activity.toastMessage);
        } else if (message.what == activity.downloadBoxWhat) {
            // Both branches report the same click event; the status argument is "2" on Wi-Fi and
            // "1" otherwise, and only Wi-Fi shows the download box directly.
            if (NetworkUtils.isWifi(activity)) {
                AccountManager.getInstance().reportClickEventStatus("ball#moregift_2", "ball#moregift", "2");

                DownloadBoxDialog dialog = new DownloadBoxDialog(activity);
                dialog.show();
            } else {
                AccountManager.getInstance().reportClickEventStatus("ball#moregift_2", "ball#moregift", "1");
                activity.downloadDialogNotWifi();
            }
        }
    }
}
