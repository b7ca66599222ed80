package com.ralvinex.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the floating window. Separate instances for the image and the menu each keep their own
 * touch-down point.
 */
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
        int i = motionevent.getAction();
        switch (i) {
        // ACTION_OUTSIDE arrives because the window sets WATCH_OUTSIDE_TOUCH.
        case MotionEvent.ACTION_OUTSIDE:
        	owner.expandButton.performClick();
            break;
        // ACTION_DOWN records the raw touch point and window position that later moves are
        // measured from.
        case MotionEvent.ACTION_DOWN:
        	owner.autoHideEnabled = false;
            downX = (int) motionevent.getRawX();
            downY = (int) motionevent.getRawY();
            startX = owner.windowParams.x;
            startY = owner.windowParams.y;
            owner.dragged = false;
            break;
        case MotionEvent.ACTION_MOVE:
            int j = (int) motionevent.getRawX();
            int k = (int) motionevent.getRawY();
            // Near the left edge the raw x is pinned to 0. With edgeSize 120 and downX 400, window
            // x becomes startX - 400.
            if (j <= 10 + owner.edgeSize) {
            	owner.handler.sendEmptyMessage(50);
            	owner.edgeState = -1;
            	j = 0;
            }
            else if (owner.screenWidth - j <= 10 + owner.edgeSize) {
            	owner.handler.sendEmptyMessage(150);
            	owner.edgeState = 1;
            	int p1 = j - downX;
                int k1 = k - downY;
                // A move over 5 px in any direction marks a drag.
                if (Math.abs(p1) > 5 || Math.abs(k1) > 5) {
                	owner.dragged = true;
                }
                // Near the right edge the raw x is pinned to the real screen width.
                j = ScreenUtils.getRealScreenWidth(owner.windowManager);
            }
            else if (owner.edgeState != 0) {
            	owner.edgeState = 0;
            	owner.handler.sendEmptyMessage(100);
            }
            int l = j - downX;
            int i1 = k - downY;
            owner.windowParams.x = startX + l;
            owner.windowParams.y = startY + i1;
            owner.windowManager.updateViewLayout(owner, owner.windowParams);
            if (Math.abs(l) > 5 || Math.abs(i1) > 5) {
                owner.dragged = true;
            }
            break;
        case MotionEvent.ACTION_UP:
        	owner.autoHideEnabled = false;
        }
        // Returning true after a drag consumes the event, so the click listener does not fire.
        return owner.dragged;
    }

    int downX;
    int downY;
    int startX;
    int startY;
    final FloatView owner;
}
