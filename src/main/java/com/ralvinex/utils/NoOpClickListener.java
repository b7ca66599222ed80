package com.ralvinex.utils;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
	final FloatView floatView;

	NoOpClickListener(FloatView paramFloatView) {
		this.floatView = paramFloatView;
	}

	@Override
	public final void onClick(View paramView) {
	}
}
