/*
 * Runnable posted on the float view that starts a one-second decelerating 3D rotation of the float
 * image about its centre, ending at 0 degrees, and records the result in the owner's flipped flag.
 */
package com.ralvinex.utils;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

final class FlipRunnable implements Runnable {

    public FlipRunnable(FloatView floatview) {
        owner = floatview;
        // Direction is final and set to 1 here, so run takes the else branch: it rotates from -90
        // to 0 degrees and clears flipped.
        direction = 1;
    }

    @Override
    public final void run() {
        float centerX = owner.floatImage.getWidth() / 2.0F;
        float centerY = owner.floatImage.getHeight() / 2.0F;
        Animation animation;
        float fromDegrees;
        if (direction == 0) {
            fromDegrees = 90F;
            animation = new Rotate3dAnimation(fromDegrees, 0.0F, centerX, centerY, false);
            owner.flipped = true;
        } else {
        	fromDegrees = -90.0F;
            animation = new Rotate3dAnimation(fromDegrees, 0.0F, centerX, centerY, false);
            owner.flipped = false;
        }
        animation.setDuration(1000L);
        animation.setFillAfter(true);
        animation.setInterpolator(new DecelerateInterpolator());
        owner.floatImage.startAnimation(animation);
    }

    private final int direction;
    final FloatView owner;
}
