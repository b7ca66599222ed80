/*
 * Click handler for FloatView's gift_selector icon: any click calls FloatActionUtils.openTab with
 * the stored context and index 2.
 */
package com.ralvinex.utils;

import android.content.Context;
import android.view.View;

final class FloatGiftClickListener implements View.OnClickListener {

    FloatGiftClickListener(FloatView floatview, Context context) {
        owner = floatview;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        FloatActionUtils.openTab(context, 2);
    }
    private final Context context;
    final FloatView owner;
}
