/*
 * Its onClick does nothing, so attaching it to a view makes clicks there have no effect.
 */
package com.ralvinex.utils;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
	final FloatView floatView;

	NoOpClickListener(FloatView floatView) {
		this.floatView = floatView;
	}

	@Override
	public final void onClick(View view) {
	}
}
