/*
 * On a successful network result, reads the "time" field from the JSON response, passes it to
 * AccountManager.getKefuUrl to build a URL, and opens FloatWebActivity with that URL in the "url"
 * extra.
 */
package com.ralvinex.ui;

import android.content.Intent;

import com.ralvinex.account.AccountManager;
import com.ralvinex.net.JsonParser;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.net.ResultCallback;

final class UserCenterSuccessCallback implements ResultCallback {
    final UserCenterActivity activity;

    UserCenterSuccessCallback(UserCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(NetWorkAction action, Object result) {
        // The result is cast to String, so this callback expects the raw response text rather than
        // an already parsed object.
        String time = JsonParser.getString((String) result, "time");
        Intent intent = new Intent(activity, FloatWebActivity.class);
        intent.putExtra("url",
                AccountManager.getInstance().getKefuUrl(time));
        activity.startActivity(intent);
    }
}
