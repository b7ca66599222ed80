package com.ralvinex.service;

import android.view.View;
import android.view.ViewGroup;

/**
 * The collapse icon of the menu: puts the button back in place of the menu at full alpha, then
 * AlphaDelayThread dims it after 3 s.
 */
final class HomeItemClickListener implements View.OnClickListener {
	final FloatWindowService service;

	HomeItemClickListener(FloatWindowService service) {
		super();
		this.service = service;
	}

	@Override
	public final void onClick(View view) {
		try {
			// The collapse icon sits in the menu, so its parent is the menu to take out.
			service.homeContainer.removeView((ViewGroup) view.getParent());
			service.floatViewHome.setImageDrawable(service.tfloat);
			if (service.floatViewHome.getParent() == null) {
				service.homeContainer.addView(service.floatViewHome);
			}
			service.floatViewHome.setAlpha(255);
			if (service.isAdded) {
				FloatWindowService.wm.updateViewLayout(service.floatView, FloatWindowService.params);
			}
		} catch (Throwable e) {
		}
		new AlphaDelayThread(this).start();
	}
}
