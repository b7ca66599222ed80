package com.ralvinex.service;

import android.os.Handler;
import android.os.Message;

import com.ralvinex.utils.RotateAnimations;

/**
 * Message codes match the service constants: 900 picture switch, 500 dim, 100/150/50 return
 * rotation, 200 foreground check.
 */
final class FloatWindowHandler extends Handler {
	final FloatWindowService service;

	FloatWindowHandler(FloatWindowService service) {
		super();
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		case 900:
			// Pictures switch only while the button is not tucked at an edge.
			if (service.bool_hide == 0)
				RotateAnimations.startRotation(service.floatViewHome, 90.0F,
						new SwitchAnimationListener(service, (byte) 0), 1000L);
			break;
		case 500:
			service.floatViewHome.setAlpha(80);
			break;
		case 100:
			service.currentDrawable = service.tfloat;
			RotateAnimations.startRotation(service.floatViewHome, 0.0F,
					new ReturnAnimationListener(service, (byte) 0), 200L);
			break;
		case 150:
			service.currentDrawable = service.drawable_left;
			RotateAnimations.startRotation(service.floatViewHome, 0.0F,
					new ReturnAnimationListener(service, (byte) 0), 200L);
			break;
		case 200:
			if (service.isOutside()) {
				if (!service.isAdded)
					service.addView(service.floatView,
							FloatWindowService.params);
			} else if (service.isAdded)
				service.removeView(service.floatView);
			// Reschedules itself every second until the pending 200 messages are removed.
			service.mHandler.sendEmptyMessageDelayed(200, 1000L);
			break;
		case 50:
			service.currentDrawable = service.drawable_right;
			RotateAnimations.startRotation(service.floatViewHome, 0.0F,
					new ReturnAnimationListener(service, (byte) 0), 200L);
		}
	}
}
