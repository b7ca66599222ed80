package com.ralvinex.utils;

import android.app.Activity;
import android.content.Context;

import com.draritia.event.util.FloatNoDisplayUtil;

public final class FloatWindowManager {

    private static FloatWindowManager instance;
    private static FloatView floatView;

    private FloatWindowManager() {
    }

    public static FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    /**
     * 显示悬浮按钮
     */
    public synchronized void show(Context context) {
        // The ball is an application window and needs the token of the activity in front: not the
        // application's, nor that of an activity being closed.
        if (ForegroundMonitor.resumedActivity != null && !(context instanceof Activity && !((Activity) context).isFinishing())) {
            context = ForegroundMonitor.resumedActivity;
        }
        if (FloatNoDisplayUtil.getInstance().contains(context)) {
            return;
        }
        if (floatView != null) {
            floatView.hide();
            floatView = null;
        }

        floatView = new FloatView(context);
        floatView.show();
    }

    /**
     * 隐藏悬浮按钮
     */
    public synchronized void hide() {
        if (floatView == null) {
            return;
        }
        floatView.hide();
    }
}
