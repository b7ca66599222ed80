/*
 * Handles a tap on the account icon. It opens tab 0 through FloatActionUtils, then hides the
 * floating window, both using the service's application context.
 */
package com.ralvinex.service;

import android.view.View;

import com.ralvinex.utils.FloatActionUtils;
import com.xy.xypay.utils.XYPaySDK;

final class AccountClickListener implements View.OnClickListener {
	final FloatWindowService service;

	AccountClickListener(FloatWindowService service) {
		super();
		this.service = service;
	}

	@Override
	public final void onClick(View view) {
		FloatActionUtils.openTab(service.getApplicationContext(), 0);
		XYPaySDK.hideFloatWindow(service.getApplicationContext());
	}
}
