/*
 * Fills the storage directory with Android assets from two sources, each on its own thread, with
 * results reported as update messages. start downloads assets.zip from url into the download
 * directory and extracts all of it. extractSourceApk extracts the assets/ entries of the installed
 * package and remembers the package version in private preferences, so a later call with the same
 * version returns at once.
 */
package my.alvinex.common.update.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import my.alvinex.common.config.AppPaths;
import my.alvinex.common.update.AppLoader;
import my.alvinex.common.update.UpdateManager;
import my.alvinex.common.utils.CommonUtils;
import my.alvinex.common.utils.file.FileUtils;

/**
 * 安卓层资源更新：start 下载资源压缩包解压到存储目录（完成 20，失败 21）；
 * extractSourceApk 把安装包自带的 assets 解压到存储目录（完成 22，失败 23），同一安装包版本只解压一次
 */
public final class AssetsDownloader {

    public Context context;
    public String url;
    /**
     * Hides download progress for start only; errors are still sent, and extractSourceApk takes
     * its own flag.
     */
    public boolean silent;

    public void start() {
        final Context app = context.getApplicationContext();
        final String text = CommonUtils.getString(app, "soft_update_res");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int code = DownloadManager.fetchAndUnzip(url, new File(AppPaths.getDownloadDir(app), "assets.zip"),
                        new File(CommonUtils.getStoragePath(app)), DownloadManager.TASK_ASSETS, text, silent);
                // markReady runs before message 20, so handlers of 20 see the assets version as
                // ready.
                if (code == 200) {
                    AppLoader.versionInfo.assetsVersion.markReady();
                    UpdateManager.sendWhat(20);
                    return;
                }
                UpdateManager.sendWhat(21);
                // -2 comes from fetchAndUnzip when extraction fails; every other failure code,
                // such as an HTTP 404 or -1, is shown as a network error.
                DownloadManager.sendError(code, CommonUtils.getString(app, code == -2 ? "UNKNOWN_IO_ERROR" : "COMMON_NET_ERROR"));
            }
        }).start();
    }

    public void extractSourceApk(final boolean silent) {
        final Context app = context.getApplicationContext();
        final SharedPreferences sp = app.getSharedPreferences("assets_downloader", Context.MODE_PRIVATE);
        final String apkVersion = CommonUtils.getApkVersion(app);
        // A null package version never matches a stored one, so extraction runs.
        if (apkVersion != null && apkVersion.equals(sp.getString("sourceApkVersion", null))) {
            UpdateManager.sendWhat(22);
            return;
        }
        final String text = CommonUtils.getString(app, "soft_update_unzipapk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = FileUtils.unzip(new File(AppLoader.sourceDir), "assets/", new File(CommonUtils.getStoragePath(app)),
                        silent ? null : DownloadManager.unzipProgress(DownloadManager.TASK_UNZIP_SOURCE, text));
                if (ok) {
                    // Recorded only on success, so a failed extraction is tried again on the next
                    // call.
                    sp.edit().putString("sourceApkVersion", apkVersion).commit();
                    UpdateManager.sendWhat(22);
                } else {
                    UpdateManager.sendWhat(23);
                    DownloadManager.sendError(-2, CommonUtils.getString(app, "UNKNOWN_IO_ERROR"));
                }
            }
        }).start();
    }
}
