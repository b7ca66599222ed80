/*
 * Click handler for FloatView's help_selector icon: any click calls FloatActionUtils.openHelp with
 * the stored context.
 */
package com.ralvinex.utils;

import android.content.Context;
import android.view.View;

final class FloatHelpClickListener implements android.view.View.OnClickListener {

    FloatHelpClickListener(FloatView floatview, Context context) {
        owner = floatview;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        FloatActionUtils.openHelp(context);
    }
    private final Context context;
    final FloatView owner;
}
