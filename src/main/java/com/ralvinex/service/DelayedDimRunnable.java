package com.ralvinex.service;

/**
 * Posted 3 s after the window is built: dims the button (message 500).
 */
final class DelayedDimRunnable implements Runnable {
	final FloatWindowService service;

	DelayedDimRunnable(FloatWindowService service) {
		super();
		this.service = service;
	}

	@Override
	public final void run() {
		service.mHandler.sendEmptyMessage(FloatWindowService.HANDLE_ALPHA);
	}
}
