package com.ralvinex.service;

import android.os.Binder;

/**
 * Binder handed to clients that bind FloatWindowService; it gives them the service itself.
 */
final class LocalBinder extends Binder {
	final FloatWindowService service;

	LocalBinder(FloatWindowService service) {
		super();
		this.service = service;
	}
}
