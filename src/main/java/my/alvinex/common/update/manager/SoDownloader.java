/*
 * Downloads so.zip on a new thread into the download directory and extracts it into the directory
 * AppPaths.getSoDir gives, recording the resulting code in status. On success the so version is
 * marked ready and 24 is sent; otherwise an error with that code is sent, with -2 shown as an I/O
 * error and other codes as a network error.
 */
package my.alvinex.common.update.manager;

import android.content.Context;

import java.io.File;

import my.alvinex.common.config.AppPaths;
import my.alvinex.common.update.AppLoader;
import my.alvinex.common.update.UpdateManager;
import my.alvinex.common.utils.CommonUtils;

/**
 * so 库更新：下载 so 压缩包解压到应用的 libs 目录，完成发送 24；
 * getStatus 为最近一次下载的状态码，200 表示正常
 */
public final class SoDownloader {

    public String url;
    public boolean silent;

    /**
     * Starts at 200, so getStatus reports success before any download; volatile because the worker
     * thread writes it.
     */
    private volatile int status = 200;

    public int getStatus() {
        return status;
    }

    public void start() {
        final Context context = UpdateManager.getInstance().context.getApplicationContext();
        final String text = CommonUtils.getString(context, "soft_update_libso");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int code = DownloadManager.fetchAndUnzip(url, new File(AppPaths.getDownloadDir(context), "so.zip"),
                        AppPaths.getSoDir(context), DownloadManager.TASK_SO, text, silent);
                // Set before any message is sent, so a handler of 24 or of the error reads this
                // run's code.
                status = code;
                if (code == 200) {
                    AppLoader.versionInfo.soVersion.markReady();
                    UpdateManager.sendWhat(24);
                    return;
                }
                DownloadManager.sendError(code, CommonUtils.getString(context, code == -2 ? "UNKNOWN_IO_ERROR" : "COMMON_NET_ERROR"));
            }
        }).start();
    }
}
