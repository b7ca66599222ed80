package com.ralvinex.utils;

final class FloatAlphaRunnable implements Runnable {
	final FloatView floatView;

	FloatAlphaRunnable(FloatView paramFloatView) {
		this.floatView = paramFloatView;
	}

	@Override
	public final void run() {
		this.floatView.handler.sendEmptyMessage(500);
	}
}
