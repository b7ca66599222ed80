/*
 * On click, puts the float view's image back in place of the menu layout, showing its first frame
 * at full opacity. It then interrupts the worker thread if it is alive and queues the dimming
 * message 500 for three seconds later.
 */
package com.ralvinex.utils;

import android.graphics.drawable.Drawable;
import android.view.View;

final class FloatRestoreClickListener implements View.OnClickListener {
	final FloatView floatView;

	FloatRestoreClickListener(FloatView floatView) {
		this.floatView = floatView;
	}

	@Override
	public final void onClick(View view) {
		// Catching Throwable means no failure escapes the click handler, and a failure midway
		// skips every later step, including the delayed dimming.
		try {
			if ((this.floatView.windowManager != null)
					&& (this.floatView.windowParams != null)
					&& (this.floatView.menuLayout != null)
					&& (this.floatView.floatImage != null)) {
				this.floatView.removeView(this.floatView.menuLayout);
				this.floatView.floatImage
						.setImageDrawable((Drawable) this.floatView.frames
								.get(0));
				this.floatView.addView(this.floatView.floatImage);
				this.floatView.menuShowing = false;
				this.floatView.floatImage.setAlpha(255);
				this.floatView.windowManager.updateViewLayout(this.floatView,
						this.floatView.windowParams);
			}
			if ((this.floatView.workerThread != null)
					&& (this.floatView.workerThread.isAlive()))
				this.floatView.workerThread.interrupt();
			this.floatView.handler.sendEmptyMessageDelayed(500, 3000L);

		} catch (Throwable e) {
		}
	}
}
