package my.alvinex.common.update.manager;

import android.content.Context;

import java.io.File;

import my.alvinex.common.config.AppPaths;
import my.alvinex.common.update.AppLoader;
import my.alvinex.common.update.UpdateManager;
import my.alvinex.common.utils.CommonUtils;
import my.alvinex.common.utils.file.FileUtils;

/**
 * so 库更新：下载 so 压缩包解压到应用的 libs 目录，完成发送 24；
 * getStatus 为最近一次下载的状态码，200 表示正常
 */
public final class SourceApkDownloader {

    public String url;
    public boolean silent;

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
                final File zip = new File(AppPaths.getDownloadDir(context), "so.zip");
                int code = DownloadManager.fetch(url, zip, DownloadManager.TASK_SO, text, silent);
                String error = "COMMON_NET_ERROR";
                if (code == 200) {
                    if (FileUtils.unzip(zip, "", AppPaths.getSoDir(context), null)) {
                        zip.delete();
                        status = 200;
                        AppLoader.versionInfo.soVersion.markReady();
                        UpdateManager.sendWhat(24);
                        return;
                    }
                    code = -2;
                    error = "UNKNOWN_IO_ERROR";
                }
                status = code;
                DownloadManager.sendError(code, CommonUtils.getString(context, error));
            }
        }).start();
    }
}
