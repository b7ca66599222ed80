/*
 * Starts a 3D rotation of a view from 0 to toDegrees about its centre, accelerating over the given
 * duration and reporting start and end to the listener.
 */
package com.ralvinex.utils;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;

public final class RotateAnimations {
	
    public static void startRotation(View view, float toDegrees,
            Animation.AnimationListener listener_, long animDuration) {

        // A view not yet laid out has size 0, which puts the centre at its corner.
        float centerX = view.getWidth() / 2.0f;

        float centerY = view.getHeight() / 2.0f;

        final Rotate3dAnimation rotation = new Rotate3dAnimation(0, toDegrees,
                centerX, centerY, true);
        rotation.setDuration(animDuration);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(listener_);
        view.startAnimation(rotation);
    }
    
}
