/*
 * A started service that builds the floating button once and then drives it through its handler.
 * onStartCommand creates the view on the first start, unless a stored preference says a window is
 * already showing. It then reads the "operation" extra: 100 restarts the foreground poll, and 101
 * removes the window and stops the service. The position lives in static params shared with the
 * touch listeners. The animation listeners advance the picture cycle through next().
 */
package com.ralvinex.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvinex.account.AccountManager;
import com.ralvinex.utils.AccountUtils;
import com.ralvinex.utils.LayoutUtils;
import com.ralvinex.utils.Logger;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.ralvinex.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a draggable floating button in its own window. A handler checks every second whether this
 * app is in the foreground and adds the window only while it is.
 */
public class FloatWindowService extends Service {

	String TAG = FloatWindowService.class.getName();
	private IBinder binder = new LocalBinder(this);

	private LinearLayout floatViewItem;// 控件所在view
	ImageView home;// 点击按钮所在的view

	View floatView;
	ImageView floatViewHome;

	// Handler 消息队列
	static final int HANDLE_CHECK_ACTIVITY = 200;
	static final int HANDLE_SWITCH_PIC_HALF = 100;
	static final int HANDLE_SWITCH_PIC_HALF_LEFT = 50;
	static final int HANDLE_SWITCH_PIC_HALF_RIGHT = 150;
	static final int HANDLE_ALPHA = 500;// 因长时间无操作 变透明
	static final int HANDLE_SWITCH_PIC = 900;// 图片切换

	/**
	 * True only after a successful add and false only after a successful remove. The foreground
	 * poll and onDestroy read it to decide whether to act.
	 */
	boolean isAdded = false;

	/**
	 * Static so the touch listeners and the handler reach the same params and manager. Both are
	 * assigned in createFloatView and must exist before any touch or poll.
	 */
	static WindowManager.LayoutParams params;
	static WindowManager wm;
	/**
	 * Set once the view is built and cleared in onCreate and onDestroy, so each new service
	 * instance builds its own view.
	 */
	private static boolean IS_CREATE_FLOAT_WINDOW;

	/**
	 * Two instances because each keeps its own press coordinates. homeListener sits on the button
	 * that enters the window.
	 */
	private FloatTouchListener touchListener = new FloatTouchListener(this);
	private FloatTouchListener homeListener = new FloatTouchListener(this);

	int edgeState = 0;// 是否隐藏 1隐藏了右边 -1 隐藏了左边 0没隐藏

	/**
	 * Position in switchPics last used by next(). It wraps back to 0 after a full cycle.
	 */
	private int index;
	/**
	 * Last window position written by the touch listeners. A value of 0 means nothing is saved.
	 */
	static int initX, initY;
	/**
	 * screenWidth and space_10 (10 dp in pixels) set the touch listener's drag threshold and edge
	 * zones. Both are filled in createFloatView before the window is added.
	 */
	int screenWidth = 0;
	int space = 0;
	int space_10 = 0;

	/**
	 * Package names from getHomes(). isHome() compares the top task's package against them.
	 */
	private List<String> homeList;

	Drawable drawable_right, drawable_left;
	Drawable tfloat;// 浮窗常规图片
	Drawable currentDrawable;// 当前动画结束后应该展示的图片
	private ActivityManager mActivityManager;
	Thread refresh;
	/**
	 * Created as the service object is constructed, so its messages run on the main thread, where
	 * the views live.
	 */
	Handler mHandler = new FloatWindowHandler(this);

	boolean switching = true;

	boolean flipped = false;
	boolean sleepOver = false;

	/**
	 * Filled by initPics with the tfloat, tfloat_front_gift and tfloat_front_bbs drawables, in
	 * that order.
	 */
	List<Drawable> switchPics = new ArrayList<Drawable>(0);

	private void initPics() {
		Drawable tfloat = getResources().getDrawable(
				ResourceUtils.getIdentifier(this, "drawable", "tfloat"));
		Drawable tfloatGift = getResources().getDrawable(
				ResourceUtils.getIdentifier(this, "drawable", "tfloat_front_gift"));
		Drawable tfloatBbs = getResources().getDrawable(
				ResourceUtils.getIdentifier(this, "drawable", "tfloat_front_bbs"));

		switchPics.add(tfloat);
		switchPics.add(tfloatGift);
		switchPics.add(tfloatBbs);
	}

	/** 切换图片 */
	final Drawable next() {
		// With three pictures: index 0 becomes 1 and returns tfloat_front_gift, then 2 returns
		// tfloat_front_bbs. Then 3 % 3 = 0 returns tfloat, resets index to 0, sets switchEnd and
		// dims to 80. switchPics must be filled first, since a size of 0 makes the modulo throw.
		index++;
		int current = index % switchPics.size();
		Drawable res = switchPics.get(current);
		floatViewHome.setAlpha(255);
		if (index == switchPics.size()) {
			index = 0;
			switchEnd = true;
			if (null != floatViewHome) {
				floatViewHome.setAlpha(80);
			}
		}
		return res;
	}

	public void addView(View v, LayoutParams layoutParams) {

		// Any failure to add stops the service. isAdded turns true only once the add succeeds.
		try {
			wm.addView(v, layoutParams);
			isAdded = true;
		} catch (Exception e) {
			this.stopSelf();
		}
	}

	public void removeView(View v) {
		try {
			wm.removeView(v);
			isAdded = false;
		} catch (Exception e) {
			this.stopSelf();
		}
	}

	public boolean isHome() {// 判断是不是home
		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		}
		// Reads only the top task and checks its package against homeList, which onStartCommand
		// must have filled.
		List<RunningTaskInfo> runningTaskInfo = mActivityManager
				.getRunningTasks(1);
		Log.d(FloatWindowService.class.getName(), runningTaskInfo.get(0)
				.topActivity.getPackageName()); // 得到当前正在运行在前台的应用包名
		return homeList.contains(runningTaskInfo.get(0).topActivity
				.getPackageName());
	}

	/**
	 * True when this app's process is in the foreground. The check-activity handler message uses
	 * it to add or remove the window. Since Android 5.0 getRunningTasks lists only the app's own
	 * tasks, so the process importance is read instead.
	 */
	public boolean isAppInForeground() {// 判断是不是当前应用
		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		}
		// Finds this process by pid. If it is not listed, the app counts as not in the foreground.
		for (RunningAppProcessInfo info : mActivityManager.getRunningAppProcesses()) {
			if (info.pid == Process.myPid()) {
				return info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Builds the button and icon row, sets up the window params and position, adds the container
	 * and starts the refresh thread. It must run before any message or touch uses params, wm or
	 * the views.
	 */
	private void createFloatView() {
		LinearLayout.LayoutParams floatVieItemParams = new LinearLayout.LayoutParams(
				LayoutUtils.getIconSize(this), LayoutUtils.getIconSize(this));
		homeContainer = new LinearLayout(FloatWindowService.this);
		homeContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		floatViewHome = new ImageView(FloatWindowService.this);
		floatViewHome.setImageDrawable(getResources().getDrawable(
				ResourceUtils.getIdentifier(FloatWindowService.this, "drawable", "tfloat")));
		// The drag logic also drives the button itself, so dragging it moves the whole window, and
		// a drag suppresses HomeClickListener.
		floatViewHome.setOnTouchListener(homeListener);
		floatViewHome.setOnClickListener(new HomeClickListener(FloatWindowService.this));
		floatViewHome.setLayoutParams(floatVieItemParams);
		homeContainer.addView(floatViewHome);
		floatViewItem = new LinearLayout(FloatWindowService.this);
		floatViewItem.setOnTouchListener(touchListener);
		floatViewItem.setOnClickListener(new ItemClickListener(FloatWindowService.this));

		home = new ImageView(FloatWindowService.this);
		tfloat = getResources().getDrawable(
				ResourceUtils.getIdentifier(FloatWindowService.this, "drawable", "tfloat"));
		home.setImageDrawable(getResources().getDrawable(
				ResourceUtils.getIdentifier(FloatWindowService.this, "drawable",
						"tfloat1")));
		home.setOnClickListener(new HomeItemClickListener(FloatWindowService.this));
		home.setLayoutParams(floatVieItemParams);
		floatViewItem.addView(home);
		mHandler.postDelayed(new DelayedDimRunnable(FloatWindowService.this), 3000);
		
		ImageView giftView = new ImageView(FloatWindowService.this);
		Drawable giftDrawable = getResources().getDrawable(
				ResourceUtils.getIdentifier(FloatWindowService.this, "drawable",
						"tfloat_front_gift"));
		// The cast requires tfloat_front_gift to be a bitmap drawable. The same holds for the bbs,
		// account and help resources below.
		BitmapDrawable giftBitmapDrawable = (BitmapDrawable)giftDrawable;
		giftView.setLayoutParams(new LinearLayout.LayoutParams(giftBitmapDrawable.getBitmap().getWidth(), giftBitmapDrawable.getBitmap().getHeight()));
		giftView.setImageDrawable(getResources().getDrawable(
				ResourceUtils.getIdentifier(FloatWindowService.this, "drawable", "gift_selector")));
		giftView.setOnClickListener(new GiftClickListener(FloatWindowService.this));
		giftView.setLayoutParams(floatVieItemParams);
		floatViewItem.addView(giftView);
		
		ImageView bbsView = new ImageView(FloatWindowService.this);
		Drawable bbsDrawable = getResources().getDrawable(
				ResourceUtils.getIdentifier(FloatWindowService.this, "drawable",
						"tfloat_bbs"));
		BitmapDrawable bbsBitmapDrawable = (BitmapDrawable)bbsDrawable;
		bbsView.setLayoutParams(new LinearLayout.LayoutParams(bbsBitmapDrawable.getBitmap().getWidth(), bbsBitmapDrawable.getBitmap().getHeight()));
		bbsView.setImageDrawable(getResources().getDrawable(
				ResourceUtils.getIdentifier(FloatWindowService.this, "drawable", "bbs_selector")));
		bbsView.setOnClickListener(new BbsClickListener(FloatWindowService.this));
		bbsView.setLayoutParams(floatVieItemParams);
		floatViewItem.addView(bbsView);

		ImageView accountView = new ImageView(FloatWindowService.this);
		Drawable accountDrawable = getResources().getDrawable(
				ResourceUtils.getIdentifier(FloatWindowService.this, "drawable",
						"tfloat_account"));
		BitmapDrawable accountBitmapDrawable = (BitmapDrawable)accountDrawable;
		accountView.setLayoutParams(new LinearLayout.LayoutParams(accountBitmapDrawable.getBitmap().getWidth(), accountBitmapDrawable.getBitmap().getHeight()));
		accountView.setImageDrawable(getResources().getDrawable(
				ResourceUtils.getIdentifier(FloatWindowService.this, "drawable", "account_selector")));
		accountView.setOnClickListener(new AccountClickListener(FloatWindowService.this));
		accountView.setLayoutParams(floatVieItemParams);
		floatViewItem.addView(accountView);

		ImageView helpView = new ImageView(FloatWindowService.this);
		Drawable helpDrawable = getResources().getDrawable(
				ResourceUtils.getIdentifier(FloatWindowService.this, "drawable",
						"tfloat_help"));
		BitmapDrawable helpBitmapDrawable = (BitmapDrawable)helpDrawable;
		helpView.setLayoutParams(new LinearLayout.LayoutParams(helpBitmapDrawable.getBitmap().getWidth(), helpBitmapDrawable.getBitmap().getHeight()));
		helpView.setImageDrawable(getResources().getDrawable(
				ResourceUtils.getIdentifier(FloatWindowService.this, "drawable", "help_selector")));
		helpView.setOnClickListener(new HelpClickListener(FloatWindowService.this));
		helpView.setLayoutParams(floatVieItemParams);
		floatViewItem.addView(helpView);

		drawable_right = getResources().getDrawable(
				ResourceUtils.getIdentifier(FloatWindowService.this, "drawable",
						"tfloat_right"));
		drawable_left = getResources().getDrawable(
				ResourceUtils.getIdentifier(FloatWindowService.this, "drawable",
						"tfloat_left"));
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		params = new LayoutParams();

		// When the account setting differs from the stored preference, initFloatBall is called
		// with the new value and the preference is updated. Nothing happens when they match.
		boolean canFloat = AccountUtils.isFloat(getApplicationContext());
		if (PreferenceUtils.isFloat(getApplicationContext()) != canFloat) {
            AccountManager.getInstance().initFloatBall(getApplicationContext(), canFloat);
            PreferenceUtils.setFloat(getApplicationContext(), canFloat);
		}

		// TYPE_PHONE is a system-alert window type that needs the overlay permission. The toast
		// type is chosen instead when canFloat is false on KitKat or later.
		if (!canFloat && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 4.4版本的系统
			params.type = WindowManager.LayoutParams.TYPE_TOAST;
		} else {
			params.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		params.format = PixelFormat.RGBA_8888;
		// Not focusable, so keys stay with the app below. Not touch-modal, so outside touches pass
		// through. Watch-outside, so the button's listener receives ACTION_OUTSIDE.
		params.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL
				| LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.WRAP_CONTENT;

		int[] floatInitLocation = getInitFloatLocation();

		/** 初始隐藏距离计算 */
		screenWidth = ScreenUtils.getScreenWidth(FloatWindowService.this);
		space = ScreenUtils.dp2px(FloatWindowService.this, 40.0F);
		space_10 = ScreenUtils.dp2px(FloatWindowService.this, 10.0F);

		params.x = floatInitLocation[0];
		params.y = floatInitLocation[1];

		// floatView is the container that the foreground poll later adds and removes.
		floatView = homeContainer;
		addView(floatView, params);
		(refresh = new Thread(new RefreshRunnable(FloatWindowService.this, (byte) 0))).start();

	}

	LinearLayout homeContainer;

	/**
	 * 定位初始化位置
	 * 
	 * @return 0 x坐标 1 y坐标
	 */
	private int[] getInitFloatLocation() {
		// A saved coordinate of exactly 0 counts as unset. On a 1080 x 1920 screen with nothing
		// saved, x = 1080 / 3 = 360 and y = -(1920 / 8) = -240.
		int[] location = new int[2];
		location[0] = initX == 0 ? ScreenUtils
				.getScreenWidth(FloatWindowService.this) / 3 : initX;
		location[1] = initY == 0 ? -(ScreenUtils
				.getScreenHeight(FloatWindowService.this) / 8) : initY;
		return location;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.d("FloatWindowService   onCreate");
		IS_CREATE_FLOAT_WINDOW = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		IS_CREATE_FLOAT_WINDOW = false;
		// The one-second check, the delayed dim and the picture loop end with the service.
		mHandler.removeCallbacksAndMessages(null);
		if (refresh != null) {
			refresh.interrupt();
		}
		// Removes the window only if present, since a failed removeView calls stopSelf.
		if (isAdded) {
			removeView(floatView);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restart can pass a null intent. It returns here, before getIntExtra would dereference
		// it.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		} else {
			// The view is built at most once per instance, and not at all when the preference says
			// a float window is already showing.
			if (!IS_CREATE_FLOAT_WINDOW
					&& !PreferenceUtils
							.isFloatWindowShowing(getApplicationContext())) {
				homeList = getHomes();
				initPics();
				createFloatView();
				IS_CREATE_FLOAT_WINDOW = true;
			}
		}

		// A missing extra defaults to 100, so a plain start triggers the foreground poll.
		int intExtra = intent.getIntExtra("operation",
				HANDLE_SWITCH_PIC_HALF);
		switch (intExtra) {
		case HANDLE_SWITCH_PIC_HALF:
			// Removing first keeps a single poll loop, since each poll message re-posts itself.
			mHandler.removeMessages(HANDLE_CHECK_ACTIVITY);
			mHandler.sendEmptyMessage(HANDLE_CHECK_ACTIVITY);
		
			break;
		case 101:
			Log.e("======", "111111111111111111111111");
			mHandler.removeMessages(HANDLE_CHECK_ACTIVITY);
			removeView(floatView);
			this.stopSelf();
			switchEnd = true;

			break;
		default:
			break;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Collects the package of every activity answering MAIN with the HOME category. A package with
	 * several such activities appears more than once.
	 */
	private List<String> getHomes() {
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = this.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	/**
	 * The touch listeners set isMoved during a drag. switchEnd turns true when next() finishes a
	 * cycle and on operation 101.
	 */
	boolean isMoved, switchEnd = false;

}
