/*
 * Handles a tap on the floating button by opening tab 0 and hiding the window. After a drag the
 * touch listener returns true, so this click does not fire.
 */
package com.ralvinex.service;

import android.view.View;

import com.ralvinex.utils.FloatActionUtils;
import com.xy.xypay.utils.XYPaySDK;

final class HomeClickListener implements View.OnClickListener {
	final FloatWindowService service;

	HomeClickListener(FloatWindowService service) {
		super();
		this.service = service;
	}

	@Override
	public final void onClick(View view) {
		FloatActionUtils.openTab(service.getApplicationContext(), 0);
		XYPaySDK.hideFloatWindow(service.getApplicationContext());
	}
}
