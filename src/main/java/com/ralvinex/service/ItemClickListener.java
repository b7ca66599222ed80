package com.ralvinex.service;

import android.view.View;

/**
 * Set on the menu container so taps between its icons are taken and do nothing.
 */
final class ItemClickListener implements View.OnClickListener {
	final FloatWindowService service;

	ItemClickListener(FloatWindowService service) {
		super();
		this.service = service;
	}

	@Override
	public final void onClick(View view) {
	}
}
