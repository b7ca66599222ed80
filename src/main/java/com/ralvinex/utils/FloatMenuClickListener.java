package com.ralvinex.utils;

import android.content.Context;
import android.view.View;

final class FloatMenuClickListener implements View.OnClickListener {
    final FloatView floatView;
    private final Context context;

    FloatMenuClickListener(FloatView paramFloatView, Context paramContext) {
        this.floatView = paramFloatView;
        this.context = paramContext;
    }

    @Override
    public final void onClick(View paramView) {
        FloatActionUtils.handleMenuClick(this.context, 0);
    }
}
