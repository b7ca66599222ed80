/*
 * Animation listener that, when an animation ends, shows the owner's currentDrawable on the float
 * image and then posts a FlipRunnable to rotate the image from -90 to 0 degrees.
 */
package com.ralvinex.utils;

import android.view.animation.Animation;

final class FlipEndListener implements android.view.animation.Animation.AnimationListener {

    private FlipEndListener(FloatView floatview) {
        owner = floatview;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    FlipEndListener(FloatView floatview, byte byte0) {
        this(floatview);
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        owner.floatImage.setImageDrawable(owner.currentDrawable);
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
