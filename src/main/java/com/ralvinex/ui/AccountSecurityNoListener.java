package com.ralvinex.ui;

import com.ralvinex.dialog.ChoiceDialog;
import com.ralvinex.dialog.OnNoClickListener;

/**
 * Dismisses the dialog first, then asks the activity to send the account cancellation.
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
		AccountSecurityActivity.logoutAccount(activity);
	}
}
