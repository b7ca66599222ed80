/*
 * Sleeps three seconds on its own thread, then sends HANDLE_ALPHA to the service's handler, which
 * dims the floating icon. An interrupted sleep skips the dim.
 */
package com.ralvinex.service;

final class AlphaDelayThread extends Thread {
	final HomeItemClickListener owner;

	AlphaDelayThread(HomeItemClickListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		super.run();
		try {
			sleep(3000L);
			owner.service.mHandler.sendEmptyMessage(FloatWindowService.HANDLE_ALPHA);
			return;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}
}
