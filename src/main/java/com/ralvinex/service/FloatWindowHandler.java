/*
 * Runs the floating button's timed UI work: dimming, picture switching and the once-a-second
 * foreground poll. Each edge message stores the picture to show in currentDrawable and starts a
 * 200 ms return rotation; its end listener applies that picture. The poll re-posts itself, so it
 * keeps running until its messages are removed.
 */
package com.ralvinex.service;

import android.os.Handler;
import android.os.Message;

import com.ralvinex.utils.RotateAnimations;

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
		case FloatWindowService.HANDLE_SWITCH_PIC:
			// The 90-degree picture switch runs only while the button is away from both edges.
			if (service.edgeState == 0)
				RotateAnimations.startRotation(service.floatViewHome, 90.0F,
						new SwitchAnimationListener(service, (byte) 0), 1000L);
			break;
		case FloatWindowService.HANDLE_ALPHA:
			// ImageView.setAlpha(int) takes 0 to 255, so 80 leaves the icon mostly transparent.
			service.floatViewHome.setAlpha(80);
			break;
		case FloatWindowService.HANDLE_SWITCH_PIC_HALF:
			service.currentDrawable = service.tfloat;
			RotateAnimations.startRotation(service.floatViewHome, 0.0F,
					new ReturnAnimationListener(service, (byte) 0), 200L);
			break;
		case FloatWindowService.HANDLE_SWITCH_PIC_HALF_RIGHT:
			service.currentDrawable = service.drawable_left;
			RotateAnimations.startRotation(service.floatViewHome, 0.0F,
					new ReturnAnimationListener(service, (byte) 0), 200L);
			break;
		// Adds or removes the window only when the foreground state disagrees with isAdded.
		case FloatWindowService.HANDLE_CHECK_ACTIVITY:
			if (service.isAppInForeground()) {
				if (!service.isAdded)
					service.addView(service.floatView,
							FloatWindowService.params);
			} else if (service.isAdded)
				service.removeView(service.floatView);
			service.mHandler.sendEmptyMessageDelayed(FloatWindowService.HANDLE_CHECK_ACTIVITY, 1000L);
			break;
		case FloatWindowService.HANDLE_SWITCH_PIC_HALF_LEFT:
			service.currentDrawable = service.drawable_right;
			RotateAnimations.startRotation(service.floatViewHome, 0.0F,
					new ReturnAnimationListener(service, (byte) 0), 200L);
		}
	}
}
