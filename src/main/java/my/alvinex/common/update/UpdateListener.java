/*
 * Implements the update callbacks: most of them record a LoadState and a matching AppConfig flag,
 * then call updateManager.proceed to move the flow on. The failure callbacks only record the
 * failed state and don't proceed, so the flow stops there, while onError shows the error window.
 * onVersionLoaded wires the context and config into the located managers and starts
 * ApkPatchLoader. onProgress decides which download task the shared progress bar shows.
 */
package my.alvinex.common.update;

import android.os.Message;
import android.view.View;

import my.alvinex.common.config.AppConfig;
import my.alvinex.common.state.load.LoadState;
import my.alvinex.common.ui.UpdateViews;
import my.alvinex.common.utils.CommonUtils;
import my.alvinex.common.utils.Logger;
import my.alvinex.common.update.callback.UpdateCallback;
import my.alvinex.common.update.manager.ApkPatchLoader;
import my.alvinex.common.update.manager.AssetUpdater;
import my.alvinex.common.update.manager.AssetsDownloader;
import my.alvinex.common.update.manager.DownloadManager;
import my.alvinex.common.update.manager.locator.ManagerLocator;

/**
 * 更新管理器回调接口的实现
 */
public final class UpdateListener implements UpdateCallback {
    final UpdateManager updateManager;

    public UpdateListener(UpdateManager updateManager) {
        this.updateManager = updateManager;
    }


    @Override
    public final void onStarted() {
        // Set before refresh, which returns early unless AppConfig.started is true.
        AppConfig.started = true;
        final UpdateViews views = UpdateViews.getInstance();
        views.logo.setVisibility(View.INVISIBLE);
        views.updateLoadingWnd.setVisibility(View.VISIBLE);
        views.refresh();
        updateManager.proceed();
        CommonUtils.onLaunch();
    }
    @Override
    public final void onVersionLoaded() {
        AppConfig.loadState = LoadState.Version_Load_Success;
        AppConfig.versionLoaded = true;
        // Each manager gets its context and config here, before ApkPatchLoader.load is called.
        final AssetUpdater assetUpdater = ManagerLocator.get(AssetUpdater.class);
        assetUpdater.context = updateManager.context;
        assetUpdater.config = UpdateManager.getInstance().config;
        assetUpdater.baseInfo = assetUpdater.config.baseInfo;
        assetUpdater.updateInfo = assetUpdater.config.updateInfo;

        //初始化上下文
        final DownloadManager downloadManager = ManagerLocator.get(DownloadManager.class);
        downloadManager.context = updateManager.context;
        ManagerLocator.get(AssetsDownloader.class).context = updateManager.context;
        final ApkPatchLoader apkPatchLoader = ManagerLocator.get(ApkPatchLoader.class);
        apkPatchLoader.context = updateManager.context;
        apkPatchLoader.config = UpdateManager.getInstance().config;
        ManagerLocator.get(ApkPatchLoader.class).load(false);
    }
    @Override
    public final void onConfirmed() {
        AppConfig.userConfirmed = true;
        updateManager.proceed();
    }
    @Override
    public final void onSizeLoaded() {
        AppConfig.sizeLoaded = true;
        final float appSize = updateManager.config.patchSize;
        // Clamped to at least 0.01, so patchSize 0 gives an updateSize of 0.01 while rawUpdateSize
        // keeps the raw 0.
        AppConfig.updateSize = ((appSize > 0.01f) ? appSize : 0.01f);
        AppConfig.rawUpdateSize = updateManager.config.patchSize;
        // largeUpdate is set here and not cleared in this class.
        if (AppConfig.updateSize > AppConfig.sizeThreshold) {
            AppConfig.largeUpdate = true;
        }
        updateManager.proceed();
    }
    @Override
    public final void onVersionLoadError() {
        Logger.log("Version_Loaded_Error ");
    }
    @Override
    public final void onNecessaryResLoaded() {
        AppConfig.loadState = LoadState.NecessaryRes_Load_Success;
        AppConfig.necessaryResLoaded = true;
        updateManager.proceed();
    }
    @Override
    public final void onNecessaryResLoadFailed() {
        AppConfig.loadState = LoadState.NecessaryRes_Load_Failed;
    }
    @Override
    public final void onProgress(int taskId, int progress, Object info) {
        final UpdateViews views = UpdateViews.getInstance();
        // info must be non-null; its text becomes the description label.
        final String text = info.toString();

        // At 100, the bar is updated whichever task sends it, and that task leaves the queue; the
        // next queued task becomes current, or -1 if none is left.
        if (progress == 100) {
            views.setProgress(progress, text);
            if (views.progressQueue.contains(taskId)) {
                // The cast selects remove(Object); a plain int would remove by index.
                views.progressQueue.remove((Integer) taskId);
                if (views.progressQueue.size() > 0) {
                    views.currentProgressId = views.progressQueue.get(0);
                }
                else {
                    views.currentProgressId = -1;
                }
            }
        } else {
            // Below 100, only the current task moves the bar; a new task joins the queue and takes
            // the bar at once only if none is current. Example: task 3 at 20% with none current is
            // shown, task 5 at 10% is queued silently, and task 3 at 100% makes task 5 current,
            // shown on its next update.
            if (views.currentProgressId == taskId) {
                views.setProgress(progress, text);
            }
            else if (!views.progressQueue.contains(taskId)) {
                views.progressQueue.add(taskId);
                if (views.currentProgressId <= 0) {
                    views.currentProgressId = taskId;
                    views.setProgress(progress, text);
                }
            }
        }

    }
    @Override
    public final void onPatchEnabled() {
        AppConfig.patchEnabled = true;
        updateManager.proceed();
    }
    @Override
    public final void onSourceApkUnzipped() {
        AppConfig.loadState = LoadState.sourceAPK_Unzip_Success;
        AppConfig.sourceApkUnzipped = true;
        updateManager.proceed();
    }
    @Override
    public final void onSourceApkUnzipFailed() {
        AppConfig.loadState = LoadState.sourceAPK_Unzip_Failed;
    }
    @Override
    public final void onSoLoaded() {
        AppConfig.soLoaded = true;
        AppConfig.loadState = LoadState.so_Load_Success;
        updateManager.proceed();
    }
    @Override
    public final void onDexLoaded() {
        AppConfig.loadState = LoadState.dex_Load_Success;
        AppConfig.dexLoaded = true;
        updateManager.proceed();
    }
    @Override
    public final void onError(final Message message) {
        Logger.error("捕获到异常，错误码：" + message.arg1);
        // arg1 is the error code and obj the detail; UpdateViews shows obj only if it is text.
        UpdateViews.getInstance().showError(message.arg1, message.obj);
    }
    @Override
    public final void onAndroidAssetsLoaded() {
        AppConfig.loadState = LoadState.androidAssest_Success;
        AppConfig.assetsLoaded = true;
        updateManager.proceed();
    }
    @Override
    public final void onAndroidAssetsFailed() {
        AppConfig.loadState = LoadState.androidAssest_failed;
    }
}
