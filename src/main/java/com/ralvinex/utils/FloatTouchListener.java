/*
 * Touch handler FloatView puts on its icon and menu layout. A press records the finger and window
 * positions; each move shifts the window by the finger's offset, snapping it to a side inside the
 * edge zone and signalling that side to the owner's handler. The returned dragged flag decides
 * whether the view's own click handling runs.
 */
package com.ralvinex.utils;

import android.view.MotionEvent;
import android.view.View;

final class FloatTouchListener implements android.view.View.OnTouchListener {

    FloatTouchListener(FloatView floatview) {
        owner = floatview;
        downX = 0;
        downY = 0;
        startX = 0;
        startY = 0;
    }
    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        int action = motionevent.getAction();
        switch (action) {
        // ACTION_OUTSIDE arrives because the window sets WATCH_OUTSIDE_TOUCH.
        case MotionEvent.ACTION_OUTSIDE:
        	owner.expandButton.performClick();
            break;
        case MotionEvent.ACTION_DOWN:
        	// Any touch clears autoHideEnabled, so FloatPollRunnable stops sending message 900.
        	owner.autoHideEnabled = false;
            downX = (int) motionevent.getRawX();
            downY = (int) motionevent.getRawY();
            startX = owner.windowParams.x;
            startY = owner.windowParams.y;
            owner.dragged = false;
            break;
        case MotionEvent.ACTION_MOVE:
            int rawX = (int) motionevent.getRawX();
            int rawY = (int) motionevent.getRawY();
            // With edgeSize 80 px, rawX up to 90 snaps left: message 50 goes out on every move in
            // the zone, and rawX 0 puts the window at startX - downX.
            if (rawX <= 10 + owner.edgeSize) {
            	owner.handler.sendEmptyMessage(50);
            	owner.edgeState = -1;
            	rawX = 0;
            }
            else if (owner.screenWidth - rawX <= 10 + owner.edgeSize) {
            	owner.handler.sendEmptyMessage(150);
            	owner.edgeState = 1;
            	int dx = rawX - downX;
                int dy = rawY - downY;
                // A move over 5 px in any direction marks a drag.
                if (Math.abs(dx) > 5 || Math.abs(dy) > 5) {
                	owner.dragged = true;
                }
                rawX = ScreenUtils.getRealScreenWidth(owner.windowManager);
            }
            else if (owner.edgeState != 0) {
            	owner.edgeState = 0;
            	owner.handler.sendEmptyMessage(100);
            }
            // Example: startX 360, downX 400 and the finger at 450 give window x 410.
            int dx = rawX - downX;
            int dy = rawY - downY;
            owner.windowParams.x = startX + dx;
            owner.windowParams.y = startY + dy;
            owner.windowManager.updateViewLayout(owner, owner.windowParams);
            if (Math.abs(dx) > 5 || Math.abs(dy) > 5) {
                owner.dragged = true;
            }
            break;
        case MotionEvent.ACTION_UP:
        	owner.autoHideEnabled = false;
        }
        // True after a drag consumes the event, so click and long-click do not fire.
        return owner.dragged;
    }

    int downX;
    int downY;
    int startX;
    int startY;
    final FloatView owner;
}
