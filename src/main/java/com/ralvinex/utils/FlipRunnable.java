package com.ralvinex.utils;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

/**
 * Flips floatImage about its centre over 1 second. fillAfter keeps the final angle after the
 * animation ends.
 */
final class FlipRunnable implements Runnable {

    public FlipRunnable(FloatView floatview) {
        owner = floatview;
        // direction is always 1 here, so run takes the -90 branch and sets flipped to false.
        direction = 1;
    }

    @Override
    public final void run() {
        float f2 = (float) owner.floatImage.getWidth() / 2.0F;
        float f3 = (float) owner.floatImage.getHeight() / 2.0F;
        Object obj;
        float f1;
        if (direction == 0) {
            f1 = 90F;
            obj = new Rotate3dAnimation(f1, 0.0F, f2, f3, false);
            owner.flipped = true;
        } else {
        	f1 = -90.0F;
            obj = new Rotate3dAnimation(f1, 0.0F, f2, f3, false);
            owner.flipped = false;
        }
        ((Animation) (obj)).setDuration(1000L);
        ((Animation) (obj)).setFillAfter(true);
        ((Animation) (obj)).setInterpolator(new DecelerateInterpolator());
        owner.floatImage.startAnimation(((Animation) (obj)));
    }

    private final int direction;
    final FloatView owner;
}
