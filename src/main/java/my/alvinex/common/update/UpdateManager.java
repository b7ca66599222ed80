/*
 * Drives the update flow as a polled state machine. Each proceed call re-reads AppConfig flags and
 * UpdateViews, moves through the stages in order, and returns as soon as one is still waiting, so
 * it has to be called again whenever a result arrives. The stages are: forced APK download, then
 * patch unzip, load and download, then the size prompt, then source-APK extraction and the so,
 * assets and dex checks through AppLoader, then the restart prompt, and finally message 18 to the
 * static handler. Instance flags remember which one-shot steps have already started, so later
 * ticks do not start them again.
 */
package my.alvinex.common.update;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import my.alvinex.common.config.AppConfig;
import my.alvinex.common.config.RunState;
import my.alvinex.common.data.update.UpdateConfig;
import my.alvinex.common.ui.UpdateViews;
import my.alvinex.common.utils.CommonUtils;
import my.alvinex.common.utils.Logger;
import my.alvinex.common.update.manager.ApkPatchLoader;
import my.alvinex.common.update.manager.AssetUpdater;
import my.alvinex.common.update.manager.AssetsDownloader;
import my.alvinex.common.update.manager.DownloadManager;
import my.alvinex.common.update.manager.locator.ManagerLocator;

/**
 * 统一管理apk更新的类，包括版本检查、各种下载等一系列操作，单例模式
 */
public final class UpdateManager {

    public Class<?> appClass;
    public Context context;
    public static Activity activity;

    public UpdateConfig config;

    private static UpdateManager instance = null;

    /**
     * Created lazily on first call without any locking.
     */
    public static UpdateManager getInstance() {
        if (instance == null){
            instance = new UpdateManager();
        }
        return instance;
    }

    boolean initialized = false;
    boolean loadStarted = false;
    boolean sourceApkUnzipStarted = false;
    int tickCount = 0;
    public boolean sizeKnown = false;
    private boolean layoutShown = false;

    /**
     * 模拟状态机，每当热更结果更新一次，则调用proceed()，proceed将会根据各状态触发各自的业务代码
     *
     * 整个proceed分为几大部分
     *
     */
    public final void proceed() {
        // Counts every call, including those made before the flow has started.
        tickCount++;
        if (!AppConfig.started){
            return;
        }
        UpdateViews.getInstance().refresh();

        if (AppConfig.versionLoaded) {

            //版本信息更新成功后，如果更新版本则切出去完成更新，不更新则继续后续的proceed逻辑
            if (AppConfig.largeUpdate || AppConfig.necessaryResLoaded) {
                UpdateViews.getInstance().updateStatus();

                // Any recorded error stops the flow for this tick; later ticks are checked again.
                if (RunState.errorCount>0){
                    return;
                }

                {
                    //下面是apk强更逻辑的代码
                    boolean forceUpdate = false;
                    final String verName = CommonUtils.getVersionName(AppConfig.packageName);

                    // Forced update happens when the installed version name is behind
                    // forceVersion. For example, prefix "P/", file "a.apk" and version "2.0" give
                    // "P/a.apk#2.0". The return keeps every later stage from running.
                    if (CommonUtils.compareVersion(verName, config.updateInfo.forceVersion) == -1) {
                        forceUpdate = true;
                    }

                    if (forceUpdate){
                        final String href =  config.updateInfo.apkUrlPrefix + config.updateInfo.apkFileName + "#" + config.updateInfo.forceVersion;
                        Logger.log("强更路径 " + href);
                        ManagerLocator.get(DownloadManager.class)
                                .download(href);
                        return;
                    }


                }

                {
                    //如果强更逻辑没有介入处理，则开始进行热更处理

                    //补丁下载流程
                    if (this.config.needsPatch()) {
                        // The unzip check runs only on the first tick of the patch path. If an
                        // unzip is needed, patching is disabled and that tick ends.
                        if (!initialized) {
                            initialized = true;
                            if (ManagerLocator.get(AssetUpdater.class)
                                    .needsUnzip()) {
                                AppConfig.patchEnabled = false;

                                ManagerLocator.get(AssetUpdater.class)
                                        .unzip(true);

                                return;
                            }
                        }

                        if(AppConfig.patchEnabled){

                            // The first enabled tick starts loading the patch. Later ticks request
                            // the patch download once necessary resources are loaded. Every tick
                            // on this path returns, so the patch flow never reaches the stages
                            // below.
                            if (!loadStarted) {
                                loadStarted = true;
                                ManagerLocator.get(ApkPatchLoader.class)
                                        .load(false);
                                return;
                            }else if(AppConfig.necessaryResLoaded){
                                final String href = config.updateInfo.patchUrl + "#" + config.updateInfo.patchVersion;
                                Logger.log("小包更新路径 " + href);
                                ManagerLocator.get(DownloadManager.class)
                                        .download(href);
                                return;
                            }

                        }

                        //补丁流程进行中时不继续后续逻辑
                        return;
                    }
                }


                {
                    // 1、读取服务器数据弹窗
                    float appSize = this.config.patchSize;

                    // sizeKnown makes this block run once per known size. Sizes at or below 0.01
                    // MB are raised to 0.01: for example 0.004 is shown as 0.01, while
                    // rawUpdateSize keeps 0.004.
                    if (!sizeKnown && appSize > 0.0f) {
                        sizeKnown = true;
                        final boolean isWifi = isWifiConnected();
                        if (!(appSize > 0.01f)) {
                            appSize = 0.01f;
                        }
                        AppConfig.updateSize = appSize;
                        AppConfig.rawUpdateSize = this.config.patchSize;
                        if (appSize > AppConfig.sizeThreshold) {
                            AppConfig.largeUpdate = true;
                            // The prompt appears only for updates above sizeThreshold, and only
                            // when the server asks for it or the device is not on Wi-Fi.
                            if (this.config.updateInfo.forcePrompt || !isWifi) {
                                final UpdateViews update = UpdateViews.getInstance();
                                Logger.log("提示dll更新");

                                {
                                    if (update.updateLoadingWnd == null){
                                        Log.e("Android","界面未加载");
                                        // Resetting the flag lets a later tick repeat this block
                                        // once the window exists.
                                        sizeKnown = false; //界面加载后再提示
                                        return;
                                    }

                                    //获取dll更新 ，需要更新资源前进行提示
                                    update.updateLoadingWnd.setVisibility(View.INVISIBLE);
                                    update.updateTipWnd.setVisibility(View.VISIBLE);
                                    // Appends the size with two decimals to the existing text, for
                                    // example "Update(12.35MB)".
                                    update.updateDesc.setText(String.format("%s(%.2fMB)", update.updateDesc.getText(), appSize));
                                    // Pop-in effect: scales from zero to full size around the
                                    // centre while fading in, over 300 ms.
                                    final ScaleAnimation scal = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                    final AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                                    final AnimationSet animations = new AnimationSet(true);
                                    animations.addAnimation(scal);
                                    animations.addAnimation(alpha);
                                    animations.setDuration(300L);
                                    update.updateTipWnd.startAnimation(animations);
                                }

                                return;
                            }
                        }
                    }
                    // 更新提示显示中，等用户点击更新(28)后再继续
                    if (!AppConfig.userConfirmed && UpdateViews.getInstance().updateTipWnd.getVisibility() == View.VISIBLE) {
                        return;
                    }
                }
                {
                    // 2、安卓层资源、so、dex更新检查
                    if (AppConfig.started) {
                        if (config != null && config.updateInfo != null && config.updateInfo.androidUpdateEnabled) {
                            if (!config.updateInfo.skipSourceApk) {
                                // Source-APK extraction is started once; later ticks wait here
                                // until it reports completion.
                                if (!sourceApkUnzipStarted) {
                                    sourceApkUnzipStarted = true;
                                    ManagerLocator.get(AssetsDownloader.class)
                                            .extractSourceApk(config.updateInfo.silentDownload);
                                }
                                if (!AppConfig.sourceApkUnzipped) {
                                    return;
                                }
                            }
                            {
                                // The parts are checked in the order so, assets, dex, and each
                                // later check waits until the earlier part reports loaded.
                                AppLoader.checkSoUpdate(config.updateInfo);
                                if (!AppConfig.soLoaded) {
                                    return;
                                }
                                AppLoader.checkAssetsUpdate(config.updateInfo);
                                if (!AppConfig.assetsLoaded) {
                                    return;
                                }
                                AppLoader.checkDexUpdate(config.updateInfo);
                            }
                        }
                    }else{
                        return;
                    }




                }
                {
                    // 3、检查安卓层更新状态
                    if (!AppLoader.isUpdating()) {
                        return;
                    }
                }

                {
                    // 4、资源更新加载流程
                    if (AppConfig.dexUpdatePending) {
                        // The flag is cleared before the prompt is shown, so it appears once. It
                        // is set again if the window is missing, so a later tick retries.
                        AppConfig.dexUpdatePending = false;
                        if (AppConfig.dexNoticeMode == 1) {
                            final UpdateViews update = UpdateViews.getInstance();

                            {
                                if (update.restartTipWnd == null){
                                    Log.e("Android","界面未加载");
                                    AppConfig.dexUpdatePending = true; //界面加载后再提示
                                    return;
                                }

                                update.updateLoadingWnd.setVisibility(View.INVISIBLE);
                                update.restartTipWnd.setVisibility(View.VISIBLE);
                                // Only the restart button stays visible, and it is centred
                                // horizontally.
                                update.btnRestartLater.setVisibility(View.INVISIBLE);
                                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)update.btnRestart.getLayoutParams();
                                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                update.btnRestart.setLayoutParams(params);
                                final ScaleAnimation scal = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                final AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                                final AnimationSet animations = new AnimationSet(true);
                                animations.addAnimation(scal);
                                animations.addAnimation(alpha);
                                animations.setDuration(300L);
                                update.restartTipWnd.startAnimation(animations);
                            }

                            layoutShown = true;
                        }
                    }
                    // Once the restart prompt has been shown, every later tick stops here, so the
                    // flow never reaches installation.
                    if (layoutShown) {
                        return;
                    }
                }
                {
                    // 5、安装流程
                    if (!AppConfig.necessaryResLoaded) {
                        return;
                    }
                    // Message 18 is dropped without notice if no handler has been set.
                    sendWhat(18);
                }
            }
        }
    }

    /**
     * Returns false when there is no context, when Wi-Fi info cannot be read (any exception is
     * swallowed), or when Wi-Fi is not connected.
     */
    private boolean isWifiConnected() {
        if (context == null) {
            return false;
        }
        try {
            final ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return wifi.isConnected();
        }
        catch (Exception ex) {
        }
        return false;
    }


    public static Handler handler;

    public static void sendWhat(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    public static void sendMessage(Message message) {
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    public static void unregisterDownloadReceiver() {

        if (ManagerLocator.get(DownloadManager.class) == null){
            return;
        }

        DownloadManager d = ManagerLocator.get(DownloadManager.class);
        // The receiver is cleared after unregistering, so a second call does not unregister it
        // again; Android throws if a receiver that is not registered is unregistered.
        if (d.receiver != null) {
            d.context.unregisterReceiver(d.receiver);
            d.receiver = null;
        }

    }
}
