/*
 * Builds a draggable floating icon in its own application window. Each constructor resets the
 * state and calls initView, which loads the three-frame cycle, fills the window params, wires
 * touch and click listeners on the icon and a menu row, adds the view to the window manager and
 * starts a FloatPollRunnable thread. FloatTouchListener moves the window and updates edgeState,
 * the poll thread sends messages to handler, and nextFrame steps the icon through frames and dims
 * it after a full cycle. hide saves the position in static fields for the next instance, removes
 * the window and stops the handler work and the thread.
 */
package com.ralvinex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class FloatView extends LinearLayout {
	WindowManager windowManager;
	WindowManager.LayoutParams windowParams;
	/**
	 * Shared by all instances: hide stores the position here and getInitFloatLocation reuses it,
	 * with 0 meaning unset, so a window hidden at x 0 reopens at the default x.
	 */
	private static int lastX;
	private static int lastY;
	LinearLayout menuLayout;
	ImageView expandButton;
	ImageView floatImage;
	Drawable tfloatDrawable;
	Drawable rightDrawable; // tfloat_right
	Drawable leftDrawable; // tfloat_left
	/**
	 * Two separate listeners so the icon and the menu layout each keep their own press coordinates
	 * while sharing this view's fields.
	 */
	private FloatTouchListener dragListener;
	private FloatTouchListener imageTouchListener;
	/**
	 * Set to 40 dp in pixels by initView; FloatTouchListener snaps when the finger is within
	 * edgeSize + 10 px of a side.
	 */
	int edgeSize = 0;
	/**
	 * -1 at the left edge, 1 at the right, 0 elsewhere, as set by FloatTouchListener.
	 */
	int edgeState = 0;
	Context context;
	int screenWidth = 0;
	/**
	 * Starts true and is cleared by the first touch; FloatPollRunnable sends message 900 only
	 * while it is true and cycleComplete is false.
	 */
	boolean autoHideEnabled;
	boolean flipped;
	boolean initialDelayPassed;
	/**
	 * Returned by FloatTouchListener.onTouch; true after a move over 5 px, which keeps the icon's
	 * click and long-click from firing.
	 */
	boolean dragged;
	Handler handler;
	boolean cycleComplete; 
	List<Drawable> frames;
	int frameIndex;
	Thread workerThread;
	Drawable currentDrawable;
	boolean menuShowing;

	public FloatView(Context context) {
		super(context);
		this.edgeSize = 0;
		this.edgeState = 0;
		this.screenWidth = 0;
		this.dragListener = new FloatTouchListener(this);
		this.imageTouchListener = new FloatTouchListener(this);
		this.autoHideEnabled = true;
		this.flipped = false;
		this.initialDelayPassed = false;
		this.dragged = false;
		this.handler = new FloatHandler(this);
		this.cycleComplete = false;
		this.frames = new ArrayList<Drawable>(0);
		// initView must follow the field setup: it adds to frames, posts on handler and starts the
		// thread that reads these flags.
		initView(context);
	}

	/**
	 * attrs is neither passed to super nor read, so XML attributes have no effect.
	 */
	public FloatView(Context context, AttributeSet attrs) {
		super(context);
		this.edgeSize = 0;
		this.edgeState = 0;
		this.screenWidth = 0;
		this.dragListener = new FloatTouchListener(this);
		this.imageTouchListener = new FloatTouchListener(this);
		this.autoHideEnabled = true;
		this.flipped = false;
		this.initialDelayPassed = false;
		this.dragged = false;
		this.handler = new FloatHandler(this);
		this.cycleComplete = false;
		this.frames = new ArrayList<Drawable>(0);
		initView(context);
	}
	/**
	 * 初始化界面
	 */
	private void initView(Context context) {
		this.context = context;
		Resources resources = getResources();
		Drawable plainFrame = resources.getDrawable(ResourceUtils.getResourceId(context, "drawable", "tfloat"));
		Drawable frontGiftFrame = resources.getDrawable(ResourceUtils.getResourceId(context, "drawable", "tfloat_front_gift"));
		Drawable frontBbsFrame = resources.getDrawable(ResourceUtils.getResourceId(context, "drawable", "tfloat_front_bbs"));
		// Frame order for nextFrame: plain, front gift, front bbs.
		frames.add(plainFrame);
		frames.add(frontGiftFrame);
		frames.add(frontBbsFrame);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displaymetrics);
		windowParams = new WindowManager.LayoutParams();
		// An application window needs an activity's window token, so context should be the
		// Activity whose window manager adds it.
		windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		windowParams.format = PixelFormat.RGBA_8888;
		// WATCH_OUTSIDE_TOUCH asks for ACTION_OUTSIDE events for touches beyond the window;
		// NOT_TOUCH_MODAL passes those touches on to the windows behind, and NOT_FOCUSABLE leaves
		// key input with the activity.
		windowParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		int location[] = getInitFloatLocation();
		windowParams.x = location[0];
		windowParams.y = location[1];
		// One square icon-size params object, shared by floatImage, expandButton and the four menu
		// icons.
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(LayoutUtils.getIconSize(context), LayoutUtils.getIconSize(context));
		LayoutParams layoutparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		setLayoutParams(layoutparams);
		floatImage = new ImageView(context);
		Drawable icon = getResources().getDrawable(ResourceUtils.getResourceId(context, "drawable", "tfloat"));
		floatImage.setImageDrawable(icon);
		// onTouch returns dragged, so a drag consumes the events and suppresses the click and
		// long-click set next.
		floatImage.setOnTouchListener(imageTouchListener);
		floatImage.setOnClickListener(new FloatMenuClickListener(this, context));  
		floatImage.setOnLongClickListener(new FloatExpandClickListener(this));
		floatImage.setLayoutParams(params);
		addView(floatImage);
		menuLayout = new LinearLayout(context);
		menuLayout.setOnTouchListener(dragListener);
		menuLayout.setOnClickListener(new NoOpClickListener(this));  
		ImageView imageview = new ImageView(context);
		expandButton = imageview;
		tfloatDrawable = getResources().getDrawable(ResourceUtils.getResourceId(context, "drawable", "tfloat"));
		imageview.setImageDrawable(context.getResources().getDrawable(ResourceUtils.getResourceId(context, "drawable", "tfloat1")));
		imageview.setOnClickListener(new FloatRestoreClickListener(this));
		imageview.setLayoutParams(params);
		menuLayout.addView(imageview);
		handler.postDelayed(new FloatAlphaRunnable(this), 3000L);  
		View.OnClickListener giftListener = new FloatGiftClickListener(this, context);
		ImageView giftIcon = new ImageView(context);  
		Drawable giftFrame = getResources().getDrawable(ResourceUtils.getResourceId(context, "drawable", "tfloat_front_gift"));
		// The resource must decode to a BitmapDrawable or this cast throws ClassCastException.
		BitmapDrawable giftBitmap = (BitmapDrawable) giftFrame;
		giftIcon.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
			giftBitmap.getBitmap().getWidth(), giftBitmap.getBitmap().getHeight()));
		giftIcon.setImageDrawable(getResources().getDrawable(
			ResourceUtils.getResourceId(context, "drawable", "gift_selector")));
		giftIcon.setOnClickListener(giftListener);  
		// Replaces the bitmap-sized params set above, so each menu icon ends up icon-size square;
		// the same holds for the three icons below.
		giftIcon.setLayoutParams(params);
		menuLayout.addView(giftIcon);
		View.OnClickListener bbsListener = new FloatBbsClickListener(this, context);
		ImageView bbsIcon = new ImageView(context);  
		Drawable bbsFrame = getResources().getDrawable(ResourceUtils.getResourceId(context, "drawable", "tfloat_bbs"));
		BitmapDrawable bbsBitmap = (BitmapDrawable) bbsFrame;
		bbsIcon.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
			bbsBitmap.getBitmap().getWidth(), bbsBitmap.getBitmap().getHeight()));
		bbsIcon.setImageDrawable(getResources().getDrawable(ResourceUtils.getResourceId(context, "drawable", "bbs_selector")));
		bbsIcon.setOnClickListener(bbsListener);  
		bbsIcon.setLayoutParams(params);
		menuLayout.addView(bbsIcon);
		View.OnClickListener accountListener = new FloatAccountClickListener(this, context);
		ImageView accountIcon = new ImageView(context);  
		Drawable accountFrame = getResources().getDrawable(ResourceUtils.getResourceId(context, "drawable", "tfloat_account"));
		BitmapDrawable accountBitmap = (BitmapDrawable) accountFrame;
		accountIcon.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
			accountBitmap.getBitmap().getWidth(), accountBitmap.getBitmap().getHeight()));
		accountIcon.setImageDrawable(getResources().getDrawable(ResourceUtils.getResourceId(context, "drawable", "account_selector")));
		accountIcon.setOnClickListener(accountListener);  
		accountIcon.setLayoutParams(params);
		menuLayout.addView(accountIcon);
		View.OnClickListener helpListener = new FloatHelpClickListener(this, context);
		ImageView helpIcon = new ImageView(context);  
		Drawable helpFrame = getResources().getDrawable(ResourceUtils.getResourceId(context, "drawable", "tfloat_help"));
		BitmapDrawable helpBitmap = (BitmapDrawable) helpFrame;
		helpIcon.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
			helpBitmap.getBitmap().getWidth(), helpBitmap.getBitmap().getHeight()));
		helpIcon.setImageDrawable(getResources().getDrawable(ResourceUtils.getResourceId(context, "drawable", "help_selector")));
		helpIcon.setOnClickListener(helpListener);  
		helpIcon.setLayoutParams(params);
		menuLayout.addView(helpIcon);
		rightDrawable = getResources().getDrawable(ResourceUtils.getResourceId(context, "drawable", "tfloat_right"));
		leftDrawable = getResources().getDrawable(ResourceUtils.getResourceId(context, "drawable", "tfloat_left"));
		// For example, 40 dp at density 2 is 80 px, giving a 90 px snap zone.
		edgeSize = ScreenUtils.dp2px(context, 40F);
		screenWidth = ScreenUtils.getScreenWidth(context);
		// Adding the view shows it at the windowParams position; the poll thread is started right
		// after.
		windowManager.addView(this, windowParams);
		(workerThread = new Thread(new FloatPollRunnable(this, (byte) 0))).start();
	}

	/**
	 * 切换到下一帧图片，一轮播完后降低透明度
	 */
	static Drawable nextFrame(FloatView view) {
		// Trace with three frames from frameIndex 0: calls return frames 1 and 2 at full alpha,
		// then the third call returns frame 0, resets frameIndex to 0, sets cycleComplete and dims
		// the image to alpha 80.
		view.frameIndex++;
		int index = view.frameIndex % view.frames.size();
		Drawable drawable = view.frames.get(index);
		view.floatImage.setAlpha(255);
		if (view.frameIndex == view.frames.size()) {
			view.frameIndex = 0;
			view.cycleComplete = true;
			if (view.floatImage != null) {
				view.floatImage.setAlpha(80);
			}
		}
		return drawable;
	}

	/**
	 * 获取初始位置
	 */
	private int[] getInitFloatLocation() {
		// Defaults: a 1080 px wide, 1920 px high screen gives x 360 and y -240.
		int x = lastX == 0 ? ScreenUtils.getScreenWidth(context) / 3:lastX;
		int y = lastY == 0 ? -(ScreenUtils.getScreenHeight(context) / 8):lastY;
		int location[] = new int[2];
		location[0] = x;
		location[1] = y;
		return location;
	}

	public final void show() {
		// Only changes visibility and alpha; updateViewLayout expects the view to still be added,
		// so this works on a view that hide has not removed.
		if (getVisibility() != VISIBLE) {
			setVisibility(View.VISIBLE);
			windowParams.alpha = 1.0F;
			windowManager.updateViewLayout(this, windowParams);
		}
	}

	public final void hide() {
		lastX = windowParams.x;
		lastY = windowParams.y;
		try {
			// removeView throws if the view is not attached, such as on a second hide; the
			// exception is ignored.
			windowManager.removeView(this);
		} catch (Exception exception) {
		}
		try {
			handler.removeMessages(500);
			handler.removeMessages(900);
			handler.removeMessages(100);
			handler.removeMessages(150);
			handler.removeMessages(50);
			// Also the delayed dim posted in initView.
			handler.removeCallbacksAndMessages(null);
			workerThread.interrupt();
		} catch (Exception exception2) {
		}
	}

}
