/*
 * Handles a tap on the change-account toast. It hides the toast, clears the stored uid and token,
 * and records "Y" as the changed-account flag. It then posts message 1 to BaseAnchorImpl.mHandler
 * when a handler is registered.
 */
package com.ralvinex.account;

import android.content.Context;
import android.os.Message;
import android.view.View;

import com.ralvinex.toast.ChangeAccountToast;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.PreferenceUtils;

final class LogoutClickListener implements View.OnClickListener {
    LogoutClickListener(LoginSuccessCallback loginSuccessCallback, Context context) {
        this.owner = loginSuccessCallback;
        this.context = context;
    }

    final LoginSuccessCallback owner;

    private final Context context;

    @Override
    public final void onClick(View view) {
        ChangeAccountToast.getInstance().dismiss();
        PreferenceUtils.setUid(context, "");
        PreferenceUtils.setToken(context, "");
        PreferenceUtils.setHasChangeAccount(context, "Y");
        // Any exception while sending is swallowed. The preference changes above are already made
        // by then, so a failed send still leaves the user logged out locally.
        try {
            if (BaseAnchorImpl.mHandler != null) {
                Message message = new Message();
                message.what = 1;
                BaseAnchorImpl.mHandler.sendMessage(message);
            }
        } catch (Exception e) {
        }
    }
}
