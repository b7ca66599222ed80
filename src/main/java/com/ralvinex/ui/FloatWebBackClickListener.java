/*
 * Handles a back click in the floating web page: when the page URL contains "welfareMore" it first
 * reports a click event with the "ball#moregift" labels to AccountManager, then hands over to the
 * activity's normal back handling.
 */
package com.ralvinex.ui;

import android.view.View;

import com.ralvinex.account.AccountManager;

final class FloatWebBackClickListener implements View.OnClickListener {
    private final String url;
    final FloatWebActivity activity;

    FloatWebBackClickListener(FloatWebActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(View v) {
        if (url.contains("welfareMore")) {
            AccountManager.getInstance().reportClickEvent("ball#moregift_1", "ball#moregift");
        }

        activity.onBackPressed();
    }
}
