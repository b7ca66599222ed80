package com.ralvinex.service;

import android.view.animation.DecelerateInterpolator;

import com.ralvinex.utils.Rotate3dAnimation;

/**
 * direction is always 1, so this always turns from -90 to 0 degrees and clears flipped. It rotates
 * about the view's centre, which needs the laid-out size. fillAfter keeps the final angle.
 */
final class FlipRunnable implements Runnable {
	final FloatWindowService service;
	private final int direction;

	public FlipRunnable(FloatWindowService service) {
		this.service = service;
		this.direction = 1;
	}

	@Override
	public final void run() {
		float centerX = service.floatViewHome.getWidth() / 2.0F;
		float centerY = service.floatViewHome.getHeight() / 2.0F;
		Rotate3dAnimation rotation;
		if (direction == 0) {
			rotation = new Rotate3dAnimation(90.0F, 0.0F, centerX, centerY, false);
			service.flipped = true;
		} else {
			rotation = new Rotate3dAnimation(-90.0F, 0.0F, centerX, centerY, false);
			service.flipped = false;
		}
		rotation.setDuration(1000L);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new DecelerateInterpolator());
		service.floatViewHome.startAnimation(rotation);
	}
}
