/*
 * Forwards any click to FloatActionUtils.handleMenuClick with the context given at construction
 * and the fixed code 0; the clicked view is ignored.
 */
package com.ralvinex.utils;

import android.content.Context;
import android.view.View;

final class FloatMenuClickListener implements View.OnClickListener {
    final FloatView floatView;
    private final Context context;

    FloatMenuClickListener(FloatView floatView, Context context) {
        this.floatView = floatView;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        FloatActionUtils.handleMenuClick(this.context, 0);
    }
}
