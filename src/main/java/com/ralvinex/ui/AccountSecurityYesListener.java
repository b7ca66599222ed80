/*
 * Handles the yes choice of a ChoiceDialog on the account security screen by dismissing that
 * dialog, with no further action taken.
 */
package com.ralvinex.ui;

import com.ralvinex.dialog.ChoiceDialog;
import com.ralvinex.dialog.OnYesClickListener;

final class AccountSecurityYesListener implements OnYesClickListener {

	final AccountSecurityActivity activity;
	private final ChoiceDialog dialog;

	AccountSecurityYesListener(AccountSecurityActivity activity,
			ChoiceDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onYesClick() {
		dialog.dismiss();
	}
}
