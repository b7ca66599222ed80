/*
 * Posts message 500 to the float view's handler, which dims its image to alpha 80.
 */
package com.ralvinex.utils;

final class FloatAlphaRunnable implements Runnable {
	final FloatView floatView;

	FloatAlphaRunnable(FloatView floatView) {
		this.floatView = floatView;
	}

	@Override
	public final void run() {
		this.floatView.handler.sendEmptyMessage(500);
	}
}
