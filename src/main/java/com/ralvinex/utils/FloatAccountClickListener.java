/*
 * Click handler for FloatView's account_selector icon: any click calls FloatActionUtils.openTab
 * with the stored context and index 0.
 */
package com.ralvinex.utils;

import android.content.Context;
import android.view.View;

final class FloatAccountClickListener implements android.view.View.OnClickListener {

    FloatAccountClickListener(FloatView floatview, Context context) {
        owner = floatview;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        FloatActionUtils.openTab(context, 0);
    }
    private final Context context;
    final FloatView owner;
}
