/*
 * Finishes HelpActivity when its close control is clicked and does nothing else.
 */
package com.ralvinex.ui;

import android.view.View;

final class HelpCloseClickListener implements View.OnClickListener {
    final HelpActivity activity;

    HelpCloseClickListener(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
