/*
 * Finishes the return rotation started by the handler's edge messages. It shows the picture the
 * handler left in currentDrawable, then posts a FlipRunnable on the container so the flip reads
 * laid-out sizes.
 */
package com.ralvinex.service;

import android.view.animation.Animation;

final class ReturnAnimationListener implements Animation.AnimationListener {
	final FloatWindowService service;

	private ReturnAnimationListener(FloatWindowService service) {
		super();
		this.service = service;
	}

	ReturnAnimationListener(FloatWindowService service, byte unused) {
		this(service);
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		service.floatViewHome.setImageDrawable(service.currentDrawable);
		if (!service.flipped) {
			service.homeContainer.post(new FlipRunnable(service));
			return;
		}
		service.homeContainer.post(new FlipRunnable(service));
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
