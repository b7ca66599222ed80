/*
 * Downloads a dex patch on a new thread to a path derived from version, marks the dex version
 * ready and sends 26 on success, or sends an error carrying the fetch status on failure. url,
 * version and silent must be set before start; the context comes from the UpdateManager instance.
 */
package my.alvinex.common.update.manager;

import android.content.Context;

import java.io.File;

import my.alvinex.common.config.AppPaths;
import my.alvinex.common.update.AppLoader;
import my.alvinex.common.update.UpdateManager;
import my.alvinex.common.utils.CommonUtils;

/**
 * dex 更新：下载 dex 补丁(apk)，重启后由 AppProxy 加载，完成发送 26
 */
public final class DexDownloader {

    public String url;
    public String version;
    public boolean silent;

    public void start() {
        final Context context = UpdateManager.getInstance().context.getApplicationContext();
        final String text = CommonUtils.getString(context, "soft_update_dex");
        // Resolved on the calling thread before the download starts.
        final File target = new File(AppPaths.getDexPath(context, version));
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int code = DownloadManager.fetch(url, target, DownloadManager.TASK_DEX, text, silent);
                if (code == 200) {
                    AppLoader.versionInfo.dexVersion.markReady();
                    UpdateManager.sendWhat(26);
                } else {
                    // No separate failure message is sent, only the error with the HTTP status or
                    // -1.
                    DownloadManager.sendError(code, CommonUtils.getString(context, "COMMON_NET_ERROR"));
                }
            }
        }).start();
    }
}
