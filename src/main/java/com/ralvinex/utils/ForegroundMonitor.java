/*
 * Singleton lifecycle callback that tracks whether any activity of the app is resumed. Each pause
 * marks the app paused and posts a BackgroundCheckRunnable 500 ms later; a resume within that time
 * cancels it, so switching between activities does not report background. A resume that follows a
 * background state may show the float window on that activity, and the delayed check hides it when
 * the app float flag is on.
 */
package com.ralvinex.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.draritia.event.util.FloatNoDisplayUtil;
import com.xy.xypay.utils.XYPaySDK;


public class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {
	
	
	private static ForegroundMonitor instance = null;
	
    boolean foreground = false;
    boolean paused = true;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so getInstance must
     * run on a thread with a Looper, normally the main thread.
     */
    private Handler handler = new Handler();
    private Runnable pendingCheck;
    public static final String TAG = "com.ralvinex.utils.ak";
    static Context appContext;
    /**
     * The activity in front, or null while none is resumed; the float ball's window goes on it.
     */
    static Activity resumedActivity;
    
	public static ForegroundMonitor getInstance(Application app) {
		// Only the first call registers callbacks and stores the context; later calls return the
		// same instance and ignore app.
		if (instance == null) {
			instance = new ForegroundMonitor();
			app.registerActivityLifecycleCallbacks(instance);
			appContext = app.getApplicationContext();
		}
		return instance;
	}

	static void markBackground(ForegroundMonitor monitor) {
		monitor.foreground = false;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		
	}

	@Override
	public void onActivityPaused(Activity activity) {
		paused = true;
		resumedActivity = null;
		if (pendingCheck != null) {
			handler.removeCallbacks(pendingCheck);
		}
		//500毫秒内没有新的activity恢复，说明应用已经全部进入后台
		handler.postDelayed(pendingCheck = new BackgroundCheckRunnable(this), 500);

	}

	@Override
	public void onActivityResumed(Activity activity) {
		paused = false;
		resumedActivity = activity;
		boolean wasBackground = !foreground;//之前是否在后台
		foreground = true;

		if (pendingCheck != null) {
			handler.removeCallbacks(pendingCheck);
		}

		// foreground starts false, so the very first resume also counts as coming from background.
		if (wasBackground) {
			Log.i(TAG, "went foreground");
			// Shows the float only when the app-level flag is on and the resumed activity is not on
			// the no-display list.
			if(!FloatNoDisplayUtil.getInstance().contains(activity)&&BaseAnchorImpl.isApplicationFloat){
				XYPaySDK.showFloatWindow(activity);
			}
		} else {
			Log.i(TAG, "still foreground");
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		
	}

	@Override
	public void onActivityStarted(Activity activity) {
		

	}

	@Override
	public void onActivityStopped(Activity activity) {
		

	}
	
}
