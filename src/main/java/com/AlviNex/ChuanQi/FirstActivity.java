/*
 * Runs the launcher screen's start-up. EnterGame registers this activity in the shared
 * UpdateManager and wires the update handler, analytics and crash handler. It then loads the
 * loading layout, binds its panels into the UpdateViews singleton, fades in the logo and starts
 * loading the remote update config. State passes through static and singleton fields
 * (UpdateManager.activity, UpdateManager.handler, AppConfig, UpdateViews) that other update
 * classes read later. A second activity instance skips all of this and only relaunches the stored
 * app class.
 */
package com.AlviNex.ChuanQi;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import my.alvinex.common.FirstActivityBase;
import my.alvinex.common.config.AppConfig;
import my.alvinex.common.core.ResourceHelper;
import my.alvinex.common.state.load.LoadState;
import my.alvinex.common.stats.Analytics;
import my.alvinex.common.platform.ApkInstaller;
import my.alvinex.common.crash.CrashHandler;
import my.alvinex.common.ui.DelayedHideRunnable;
import my.alvinex.common.ui.ErrorCloseClickListener;
import my.alvinex.common.ui.LaterClickListener;
import my.alvinex.common.ui.RestartClickListener;
import my.alvinex.common.ui.UpdateClickListener;
import my.alvinex.common.ui.UpdateViews;
import my.alvinex.common.utils.CommonUtils;
import my.alvinex.common.utils.Logger;
import my.alvinex.common.update.UpdateHandler;
import my.alvinex.common.update.UpdateListener;
import my.alvinex.common.update.UpdateManager;
import my.alvinex.common.data.update.UpdateConfig;

public class FirstActivity extends FirstActivityBase {

	@Override
	public void EnterGame() {
        // The manager is a singleton, so the context and appClass set on the first run are still
        // there when a later instance reaches the else branch.
        UpdateManager manager = UpdateManager.getInstance();
		boolean repeatOpenActivity = false;
		// Only the first activity to arrive, or the same one calling again, claims the static
		// slot. UpdateManager.activity is never cleared here, so any other instance that calls
		// later takes the else branch.
		if(UpdateManager.activity==null||UpdateManager.activity.equals(this)) {
			UpdateManager.activity = this;
		}else {
			Logger.log("repeatOpenActivity 重复");
			// Relaunches manager.appClass from the stored context instead of repeating start-up;
			// the first run set that class to MainActivity.
			ApkInstaller.startActivity(manager.context, manager.appClass);
			repeatOpenActivity = true;
		}
		if(!repeatOpenActivity){
            manager.context = this;
            manager.appClass = MainActivity.class;
            AppConfig.packageName = getPackageName();
            UpdateListener listener = new UpdateListener(manager);
            UpdateManager.handler = new UpdateHandler(manager, listener);

            Analytics.init();

            // The layout is looked up by name at run time through ResourceHelper. It must be the
            // content view before the findViewById calls below, or they return null and the later
            // setOnClickListener and setVisibility calls throw.
            CommonUtils.initWindow(this);
            ((Activity) manager.context).setContentView(ResourceHelper.getResourceId(this, "loadingwnd", ResourceHelper.ResourceType.layout));

            // Install the crash handler, keeping the previous default handler
            CrashHandler crashHandler = CrashHandler.getInstance();
            Analytics.init();
            crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
            // Uses the application context, which outlives this activity.
            crashHandler.context = manager.context.getApplicationContext();

            // Bind the loading and update views of the layout
            UpdateViews views = UpdateViews.getInstance();
            // UpdateViews is a singleton holding this activity and its panels. The click listeners
            // and DelayedHideRunnable each receive it, so they act on the views bound here.
            Context viewContext = manager.context;
            views.context = viewContext;
            views.handler = UpdateManager.handler;
            views.activity = (Activity) viewContext;
            views.logo = (ImageView) views.activity.findViewById(ResourceHelper.getResourceId(viewContext, "logo", ResourceHelper.ResourceType.id));
            views.firstActivityWnd = (RelativeLayout) views.activity.findViewById(ResourceHelper.getResourceId(viewContext, "FirstActivityWnd", ResourceHelper.ResourceType.id));
            views.updateLoadingWnd = (RelativeLayout) views.activity.findViewById(ResourceHelper.getResourceId(viewContext, "updateloadingWnd", ResourceHelper.ResourceType.id));
            views.downProgressBar = (ProgressBar) views.activity.findViewById(ResourceHelper.getResourceId(viewContext, "downProgressBar", ResourceHelper.ResourceType.id));
            views.downProgressLabel = (TextView) views.activity.findViewById(ResourceHelper.getResourceId(viewContext, "downProgressLabel", ResourceHelper.ResourceType.id));
            views.downDescLabel = (TextView) views.activity.findViewById(ResourceHelper.getResourceId(viewContext, "downDescLabel", ResourceHelper.ResourceType.id));
            views.loadingRotate = (ImageView) views.activity.findViewById(ResourceHelper.getResourceId(viewContext, "loading_rotate", ResourceHelper.ResourceType.id));
            views.updateTipWnd = (RelativeLayout) views.activity.findViewById(ResourceHelper.getResourceId(viewContext, "updateTipWnd", ResourceHelper.ResourceType.id));
            views.restartTipWnd = (RelativeLayout) views.activity.findViewById(ResourceHelper.getResourceId(viewContext, "restartTipWnd", ResourceHelper.ResourceType.id));
            views.btnRestart = (Button) views.activity.findViewById(ResourceHelper.getResourceId(viewContext, "btnrestart", ResourceHelper.ResourceType.id));
            views.btnRestartLater = (Button) views.activity.findViewById(ResourceHelper.getResourceId(viewContext, "btnrestartlater", ResourceHelper.ResourceType.id));
            views.btnRestart.setOnClickListener(new RestartClickListener(views));
            views.btnRestartLater.setOnClickListener(new LaterClickListener(views));
            views.updateDesc = (TextView) views.activity.findViewById(ResourceHelper.getResourceId(viewContext, "updateDesc", ResourceHelper.ResourceType.id));
            views.errorTipWnd = (RelativeLayout) views.activity.findViewById(ResourceHelper.getResourceId(viewContext, "errorTipWnd", ResourceHelper.ResourceType.id));
            views.errorTipCode = (TextView) views.activity.findViewById(ResourceHelper.getResourceId(viewContext, "errorTip_code", ResourceHelper.ResourceType.id));
            views.errorTipDesc = (TextView) views.activity.findViewById(ResourceHelper.getResourceId(viewContext, "errorTip_desc", ResourceHelper.ResourceType.id));
            views.errorTipBtn = (Button) views.activity.findViewById(ResourceHelper.getResourceId(viewContext, "errorTip_btn", ResourceHelper.ResourceType.id));
            views.errorTipBtn.setOnClickListener(new ErrorCloseClickListener(views));
            views.btnUpdate = (Button) views.activity.findViewById(ResourceHelper.getResourceId(viewContext, "btnupdate", ResourceHelper.ResourceType.id));
            views.btnUpdate.setOnClickListener(new UpdateClickListener(views));
            // Every panel starts hidden, so only the logo shows until other code driven through
            // views changes their visibility.
            views.firstActivityWnd.setVisibility(View.INVISIBLE);
            views.updateTipWnd.setVisibility(View.INVISIBLE);
            views.updateLoadingWnd.setVisibility(View.INVISIBLE);
            views.loadingRotate.setVisibility(View.INVISIBLE);
            views.restartTipWnd.setVisibility(View.INVISIBLE);
            views.errorTipWnd.setVisibility(View.INVISIBLE);

            //加载Logo等处理
            views.logo.setVisibility(View.VISIBLE);
            // Fades from fully transparent to opaque. The duration is set on the set, which
            // applies it to its children, so the fade lasts 3000 ms.
            AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(animation);
            set.setDuration(3000L);
            views.logo.startAnimation(set);
            // Posted on a Handler bound to the calling thread's looper. It runs at 4000 ms, one
            // second after the 3000 ms fade ends.
            new Handler().postDelayed(new DelayedHideRunnable(views), 4000L);

            // Marks the load phase as version loading before the config request starts.
            AppConfig.loadState = LoadState.Version_Loading;
            AppConfig.versionName = CommonUtils.getVersionName(this);

            // The config is built with the activity context and loads from an address passed
            // through CommonUtils.resolveUrl; this is the last start-up step.
            manager.config = new UpdateConfig(manager.context);
            manager.config.load(CommonUtils.resolveUrl("http://config.example:83/config_android/android_unity_encrypt.json"));
        }
	}
}
