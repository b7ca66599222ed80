package com.ralvinex.service;

/**
 * Background loop: after a one-time 10 s wait, it asks the handler every 4 s to switch the
 * picture (message 900) until the button is touched or a full cycle has run. An interrupt ends
 * the loop.
 */
final class RefreshRunnable implements Runnable {
	final FloatWindowService service;

	private RefreshRunnable(FloatWindowService service) {
		super();
		this.service = service;
	}

	RefreshRunnable(FloatWindowService service, byte unused) {
		this(service);
	}

	@Override
	public final void run() {
		while (true) {
			try {
				if (!service.sleepOver) {
					Thread.sleep(10000L);
					service.sleepOver = true;
				}
				if (service.switching && !service.switchEnd) {
					service.mHandler.sendEmptyMessage(FloatWindowService.HANDLE_SWITCH_PIC);
				}
				Thread.sleep(4000L);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
