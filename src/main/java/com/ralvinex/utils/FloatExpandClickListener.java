package com.ralvinex.utils;

import android.view.View;

/**
 * Long press on the ball: shows the menu (collapse icon, gift, bbs, account, help) in its place.
 * The reverse of FloatRestoreClickListener; a plain tap still opens the user centre.
 */
final class FloatExpandClickListener implements View.OnLongClickListener {
	final FloatView floatView;

	FloatExpandClickListener(FloatView floatView) {
		this.floatView = floatView;
	}

	@Override
	public final boolean onLongClick(View view) {
		try {
			if (!this.floatView.menuShowing && !this.floatView.dragged) {
				this.floatView.removeView(this.floatView.floatImage);
				this.floatView.addView(this.floatView.menuLayout);
				this.floatView.menuShowing = true;
				this.floatView.windowManager.updateViewLayout(this.floatView,
						this.floatView.windowParams);
			}
		} catch (Throwable e) {
		}
		return true;
	}
}
