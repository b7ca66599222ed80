/*
 * Click handler for FloatView's bbs_selector icon: any click calls FloatActionUtils.openTab with
 * the stored context and index 1.
 */
package com.ralvinex.utils;

import android.content.Context;
import android.view.View;

final class FloatBbsClickListener implements android.view.View.OnClickListener {

    FloatBbsClickListener(FloatView floatview, Context context) {
        owner = floatview;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        FloatActionUtils.openTab(context, 1);
    }
    private final Context context;
    final FloatView owner;
}
