/*
 * Positive-button handler of the hide-float-ball dialog in the user center: dismisses the dialog,
 * clears the static float-ball flag in BaseAnchorImpl, then closes the user center.
 */
package com.ralvinex.ui;

import com.ralvinex.dialog.ChoiceDialog;
import com.ralvinex.dialog.OnNoClickListener;
import com.ralvinex.utils.BaseAnchorImpl;

final class HideFloatBallListener implements OnNoClickListener {

	final UserCenterActivity activity;
	private final ChoiceDialog dialog;

	HideFloatBallListener(UserCenterActivity activity,
			ChoiceDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onNoClick() {
		dialog.dismiss();
		BaseAnchorImpl.isApplicationFloat = false;// 隐藏悬浮球
		activity.finish();
	}
}
