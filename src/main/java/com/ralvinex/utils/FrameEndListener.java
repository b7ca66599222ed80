/*
 * Animation listener that, when an animation ends, advances the float image to the drawable from
 * FloatView.nextFrame, resets it to a square icon-size layout and posts a FlipRunnable to rotate
 * it from -90 to 0 degrees.
 */
package com.ralvinex.utils;

import android.view.animation.Animation;
import android.widget.LinearLayout;

final class FrameEndListener implements android.view.animation.Animation.AnimationListener {

	LinearLayout.LayoutParams params;
    private FrameEndListener(FloatView floatview) {
        owner = floatview;
        // Reads owner.context, so the owner must have run initView before this listener is built.
        params = new android.widget.LinearLayout.LayoutParams(LayoutUtils.getIconSize(owner.context), LayoutUtils.getIconSize(owner.context));
    }

    FrameEndListener(FloatView floatview, byte byte0) {
        this(floatview);
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        owner.floatImage.setImageDrawable(FloatView.nextFrame(owner));
        owner.floatImage.setLayoutParams(params);
        if (!owner.flipped) {
        	owner.post(new FlipRunnable(owner));
        } else {
        	owner.post(new FlipRunnable(owner));
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    final FloatView owner;
}
