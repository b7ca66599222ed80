/*
 * Finishes the 90-degree rotation started by the handler's picture-switch message. It shows the
 * next picture from the service's cycle, restores the icon size, and posts a FlipRunnable on the
 * container to turn the icon back into view.
 */
package com.ralvinex.service;

import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.ralvinex.utils.LayoutUtils;

final class SwitchAnimationListener implements Animation.AnimationListener {
	LinearLayout.LayoutParams imageParams;
	final FloatWindowService service;

	private SwitchAnimationListener(FloatWindowService service) {
		super();
		this.service = service;
		// Icon-size params are built once per listener and reused at each animation end, keeping
		// the button one size whatever picture next() returns.
		imageParams = new LinearLayout.LayoutParams(
				LayoutUtils.getIconSize(service.getApplicationContext()),
				LayoutUtils.getIconSize(service.getApplicationContext()));
	}

	SwitchAnimationListener(FloatWindowService service, byte unused) {
		this(service);
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		service.floatViewHome.setImageDrawable(service.next());
		service.floatViewHome.setLayoutParams(this.imageParams);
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
