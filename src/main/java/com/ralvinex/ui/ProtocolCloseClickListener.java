/*
 * Finishes ProtocolActivity when its close control is clicked and does nothing else.
 */
package com.ralvinex.ui;

import android.view.View;

final class ProtocolCloseClickListener implements View.OnClickListener {
    final ProtocolActivity activity;

    ProtocolCloseClickListener(ProtocolActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
