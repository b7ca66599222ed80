package com.ralvinex.ui;

import com.ralvinex.dialog.ChoiceDialog;
import com.ralvinex.dialog.OnNoClickListener;

/**
 * Dismisses the dialog first, then asks the activity to place the service call.
 */
final class AccountSecurityNoListener implements OnNoClickListener {

	final AccountSecurityActivity activity;
	private final ChoiceDialog dialog;

	AccountSecurityNoListener(AccountSecurityActivity activity,
			ChoiceDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onNoClick() {
		dialog.dismiss();
		activity.callServicePhone();
	}
}
