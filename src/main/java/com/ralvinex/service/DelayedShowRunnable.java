package com.ralvinex.service;

/**
 * Posted 3 s after the window is built: dims the button (message 500).
 */
final class DelayedShowRunnable implements Runnable {
	final FloatWindowService service;

	DelayedShowRunnable(FloatWindowService service) {
		super();
		this.service = service;
	}

	@Override
	public final void run() {
		service.mHandler.sendEmptyMessage(500);
	}
}
