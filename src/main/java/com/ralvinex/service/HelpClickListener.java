/*
 * Handles a tap on the help icon by opening help through FloatActionUtils.openHelp, then hiding
 * the floating window with the application context.
 */
package com.ralvinex.service;

import android.view.View;

import com.ralvinex.utils.FloatActionUtils;
import com.xy.xypay.utils.XYPaySDK;

final class HelpClickListener implements View.OnClickListener {
	final FloatWindowService service;

	HelpClickListener(FloatWindowService service) {
		super();
		this.service = service;
	}

	@Override
	public final void onClick(View view) {
		FloatActionUtils.openHelp(service.getApplicationContext());
		XYPaySDK.hideFloatWindow(service.getApplicationContext());
	}
}
