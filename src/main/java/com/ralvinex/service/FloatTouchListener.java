/*
 * Drags the floating window and tracks which screen edge it sits against. A press records the
 * finger's raw position and the window's params. Each move sets params to that recorded position
 * plus the finger's offset, tells the handler when the edge state changes, and pushes the params
 * to the window manager. The static params and initX/initY are shared with the service, so a
 * window built later reuses the last position.
 */
package com.ralvinex.service;

import android.view.MotionEvent;
import android.view.View;

import com.ralvinex.utils.ScreenUtils;

final class FloatTouchListener implements View.OnTouchListener {

	/**
	 * Finger and window positions captured on ACTION_DOWN. Each listener instance keeps its own
	 * copy.
	 */
	int downRawX, downRawY, downParamX, downParamY;
	final FloatWindowService service;

	FloatTouchListener(FloatWindowService service) {
		super();
		this.service = service;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		// ACTION_OUTSIDE clicks the menu's home item.
		if (action != MotionEvent.ACTION_OUTSIDE) {
			switch (action) {
			default:
				break;
			case MotionEvent.ACTION_DOWN:
				service.switching = false;
				downRawX = (int) event.getRawX();
				downRawY = (int) event.getRawY();
				downParamX = FloatWindowService.params.x;
				downParamY = FloatWindowService.params.y;
				service.isMoved = false;
				break;
			case MotionEvent.ACTION_UP:
				service.switching = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int intX = (int) event.getRawX();
				int intY = (int) event.getRawY();
				int dx = intX - downRawX;
				int dy = intY - downRawY;
				// Vertical jitter under 10 raw pixels is ignored. For example, a dy of 7 keeps the
				// window at the height it had when pressed.
				dy = Math.abs(dy) < 10 ? 0 : dy;
				FloatWindowService.params.x = dx + downParamX;
				FloatWindowService.params.y = dy + downParamY;
				// Only offsets beyond space_10 count as a drag, so a slightly shaky tap still
				// reaches the click listener.
				if (Math.abs(dx) > service.space_10 || Math.abs(dy) > service.space_10) {
					service.isMoved = true;
				}
				// The left zone is measured from the real screen width minus the usable width.
				// When the two widths are equal, it triggers at raw x ≤ space_10 while the finger
				// is left of where it was pressed.
				if (intX <= ScreenUtils
						.getRealScreenWidth(FloatWindowService.wm)
						- service.screenWidth + service.space_10
						&& dx < 0) {
					service.mHandler.sendEmptyMessage(FloatWindowService.HANDLE_SWITCH_PIC_HALF_LEFT);
					service.edgeState = -1;
				} else if (intX >= service.screenWidth - service.space_10
						&& dx > 0) {
					service.mHandler.sendEmptyMessage(FloatWindowService.HANDLE_SWITCH_PIC_HALF_RIGHT);
					service.edgeState = 1;
					// On the right edge the window is pinned to the real screen width instead of
					// following the finger.
					FloatWindowService.params.x = ScreenUtils
							.getRealScreenWidth(FloatWindowService.wm);
				} else {
					// The edge messages repeat on every move inside a zone. HANDLE_SWITCH_PIC_HALF
					// is sent only once on leaving, because edgeState is reset first.
					if (service.edgeState != 0) {
						service.edgeState = 0;
						service.mHandler.sendEmptyMessage(FloatWindowService.HANDLE_SWITCH_PIC_HALF);
					}
				}
				FloatWindowService.wm.updateViewLayout(service.floatView,
						FloatWindowService.params);
				break;
			}
		} else {
			service.home.performClick();
		}
		FloatWindowService.initX = FloatWindowService.params.x;
		FloatWindowService.initY = FloatWindowService.params.y;
		// Returning true after a drag consumes the release, so the view's click listener does not
		// fire.
		return service.isMoved;
	}
}
