/*
 * Tracks and performs extraction of the assets inside the installed resource package into the
 * storage directory. needsUnzip compares the version recorded in private preferences with the
 * required base version. unzip runs the extraction on a new thread and records the version only
 * after success. unzipState is shared between that thread and callers, and checkVersion reads it
 * so that a running extraction counts as not up to date.
 */
package my.alvinex.common.update.manager;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;

import my.alvinex.common.config.AppPaths;
import my.alvinex.common.data.update.UpdateConfig;
import my.alvinex.common.data.update.info.UpdateInfo;
import my.alvinex.common.update.AppLoader;
import my.alvinex.common.update.UpdateManager;
import my.alvinex.common.utils.CommonUtils;
import my.alvinex.common.utils.file.FileUtils;

/**
 * 资源包(base.apk)的资源解压：已安装的资源包版本还没解压时，把其中的 assets 解压到存储目录。
 * unzipState.status：0 未解压，1 解压中，2 已解压，-1 解压失败
 */
public final class AssetUpdater {

    /**
     * Volatile so the worker thread's writes are seen by threads calling checkVersion or unzip.
     */
    public static final class UnzipState {
        public volatile int status = 0;
    }

    private static final String PREFS = "asset_updater";

    public Context context;
    public UpdateConfig config;
    public JSONObject baseInfo;
    public UpdateInfo updateInfo;
    public final UnzipState unzipState = new UnzipState();

    /** 进入游戏后检查，需要时后台解压（不通知更新流程） */
    public void checkUpdate(boolean notify) {
        if (needsUnzip()) {
            unzip(notify);
        }
    }

    /** 资源已是资源包的版本 */
    public boolean checkVersion() {
        return unzipState.status != 1 && !needsUnzip();
    }

    public boolean needsUnzip() {
        // Without a context or loaded version info nothing can be checked, so it reports no work.
        if (context == null || AppLoader.versionInfo == null) {
            return false;
        }
        final Context app = context.getApplicationContext();
        // No installed resource package means there is nothing to extract.
        if (!new File(AppPaths.getPatchApkPath(app)).exists()) {
            return false;
        }
        final String unzipped = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("unzipVersion", null);
        // Nothing recorded yet (null) compares as older than any non-empty base version, so the
        // first run extracts; an empty base version compares equal to null and needs nothing.
        return CommonUtils.compareVersion(unzipped, AppLoader.versionInfo.assetsVersion.baseVersion) == -1;
    }

    /** 后台解压，notify 为 true 时发送进度并在完成后发送 30 继续补丁流程 */
    public void unzip(final boolean notify) {
        // Prevents a second extraction while one runs; a finished (2) or failed (-1) state allows
        // another run.
        if (unzipState.status == 1) {
            return;
        }
        unzipState.status = 1;
        final Context app = context.getApplicationContext();
        // Captured before the thread starts, so the thread records the version current when unzip
        // was called even if baseVersion is changed later.
        final String version = AppLoader.versionInfo.assetsVersion.baseVersion;
        final String text = CommonUtils.getString(app, "soft_update_unzipapk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = FileUtils.unzip(new File(AppPaths.getPatchApkPath(app)), "assets/", new File(CommonUtils.getStoragePath(app)),
                        notify ? DownloadManager.unzipProgress(DownloadManager.TASK_UNZIP_PATCH, text) : null);
                if (ok) {
                    // commit writes synchronously before status becomes 2, so anyone seeing 2
                    // finds the version already stored.
                    app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("unzipVersion", version).commit();
                    unzipState.status = 2;
                    if (notify) {
                        UpdateManager.sendWhat(30);
                    }
                } else {
                    unzipState.status = -1;
                    if (notify) {
                        DownloadManager.sendError(-2, CommonUtils.getString(app, "UNKNOWN_IO_ERROR"));
                    }
                }
            }
        }).start();
    }
}
