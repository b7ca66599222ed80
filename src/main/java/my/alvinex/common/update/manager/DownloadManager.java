/*
 * Downloads full packages and the resource package, and holds the HTTP fetch, download-then-unzip
 * and progress/error message helpers the other downloaders share. download parses the address,
 * fetches on a new thread and, on success, broadcasts the file path, version and patch flag to
 * this package. The receiver registered on first use then either records the resource package
 * version and sends 27, or hands the file to the system installer. The started set is shared with
 * the worker thread, which removes an address after a failed fetch so it can be retried.
 */
package my.alvinex.common.update.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.v4.content.FileProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import my.alvinex.common.config.AppPaths;
import my.alvinex.common.update.AppLoader;
import my.alvinex.common.update.UpdateManager;
import my.alvinex.common.utils.CommonUtils;
import my.alvinex.common.utils.Logger;
import my.alvinex.common.utils.file.FileUtils;

/**
 * 下载整包(强更 apk)和资源包(base.apk)，以及各下载器共用的 http 下载与进度/错误消息。
 * download("url#version")：后台下载完成后发出广播，由 receiver 在主线程处理：
 * 强更包交给系统安装器；资源包记下版本后发送 27 继续流程
 */
public final class DownloadManager {

    //进度消息(1)的任务号
    public static final int TASK_APK = 1;
    public static final int TASK_SO = 2;
    public static final int TASK_ASSETS = 3;
    public static final int TASK_DEX = 4;
    public static final int TASK_UNZIP_SOURCE = 5;
    public static final int TASK_UNZIP_PATCH = 6;

    /**
     * Prefixed with the package name where used, giving an action specific to this app.
     */
    private static final String ACTION_DOWNLOADED = ".update.DOWNLOADED";

    public Context context;
    /**
     * Created and registered on the first download; later downloads reuse it.
     */
    public BroadcastReceiver receiver;

    /** 已开始的下载，同一地址不重复下载 */
    private final Set<String> started = new HashSet<String>();

    public void download(final String href) {
        // add returns false for an address already present, so a repeat call while a download runs
        // or after it succeeded does nothing.
        if (!started.add(href)) {
            return;
        }
        // The version follows the last '#': a/base.apk#1.3 gives url a/base.apk and version 1.3;
        // without '#' the version is empty.
        final int index = href.lastIndexOf('#');
        final String url = index >= 0 ? href.substring(0, index) : href;
        final String version = index >= 0 ? href.substring(index + 1) : "";
        // The address is the resource package only when it equals the configured patchUrl;
        // anything else is treated as a full package.
        final boolean patch = UpdateManager.getInstance().config != null
                && url.equals(UpdateManager.getInstance().config.updateInfo.patchUrl);
        // The resource package goes to its fixed download path; a full package keeps its file
        // name, the text after the last '/'.
        final File file = patch ? new File(AppPaths.getDownloadedApkPath(context))
                : new File(AppPaths.getDownloadDir(context), url.substring(url.lastIndexOf('/') + 1));
        final String text = CommonUtils.getString(context, "soft_update_zipapk");
        final String action = context.getPackageName() + ACTION_DOWNLOADED;
        // Registered before the thread starts so the receiver exists when the broadcast is sent.
        registerReceiver(action);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final int status = fetch(url, file, TASK_APK, text, false);
                if (status == 200) {
                    final Intent intent = new Intent(action);
                    // setPackage limits delivery to this app.
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("path", file.getAbsolutePath());
                    intent.putExtra("version", version);
                    intent.putExtra("patch", patch);
                    context.sendBroadcast(intent);
                } else {
                    // Removing the address lets a later call download it again.
                    started.remove(href);
                    sendError(status, CommonUtils.getString(context, "COMMON_NET_ERROR"));
                }
            }
        }).start();
    }

    private void registerReceiver(String action) {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                final File file = new File(intent.getStringExtra("path"));
                if (intent.getBooleanExtra("patch", false)) {
                    //资源包下载完成，进入游戏前安装
                    AppLoader.versionInfo.assetsVersion.baseVersion = intent.getStringExtra("version");
                    AppPaths.getPatchApkPath(context); //建好安装目录，18 时移入
                    UpdateManager.sendWhat(27);
                } else {
                    installApk(file);
                }
            }
        };
        final IntentFilter filter = new IntentFilter(action);
        // The RECEIVER_NOT_EXPORTED flag exists from API 33 and keeps other apps from sending to
        // this receiver; older versions register without it.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** 把下载的整包交给系统安装器 */
    private void installApk(File file) {
        // A file gone between download and install is reported as 404 with the missing-package
        // text.
        if (!file.exists()) {
            sendError(404, CommonUtils.getString(context, "NEWAPK_NONEXIST"));
            return;
        }
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            final Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Needed because the context here need not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.logException("安装失败 " + file, e);
            sendError(-1, CommonUtils.getString(context, "NEWAPK_INVALID"));
        }
    }

    /**
     * http 下载 url 到 target，下载中按百分比发送进度消息(silent 时不发送)
     * @return http 状态码，200 为成功，-1 为网络或读写异常
     */
    public static int fetch(String url, File target, int taskId, String text, boolean silent) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Waits at most 15 s to connect and 30 s between reads; a timeout surfaces as an
            // IOException and returns -1.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            final int code = conn.getResponseCode();
            // Any status other than 200, e.g. 404, is returned as is without creating any file.
            if (code != 200) {
                Logger.error("下载失败 " + code + " " + url);
                return code;
            }
            // -1 when the server sends no length; progress then stays at 0 until the final 100.
            final long total = conn.getContentLength();
            target.getParentFile().mkdirs();
            // Data goes to a .tmp file and is renamed only when complete, so target never holds a
            // partial download.
            final File tmp = new File(target.getPath() + ".tmp");
            final InputStream in = conn.getInputStream();
            final OutputStream out = new BufferedOutputStream(new FileOutputStream(tmp));
            try {
                final byte[] buffer = new byte[8192];
                long done = 0;
                int last = -1;
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                    done += len;
                    // Capped at 99 so 100 is sent only after the rename; e.g. 500000 of 1000000
                    // bytes gives 50. Sending only on change limits messages to about one per
                    // percent.
                    final int percent = total > 0 ? (int) Math.min(99, done * 100 / total) : 0;
                    if (!silent && percent != last) {
                        last = percent;
                        sendProgress(taskId, percent, text);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // The old target is removed first because renameTo can fail when the destination
            // exists.
            if (target.exists()) {
                target.delete();
            }
            if (!tmp.renameTo(target)) {
                // Caught below, so a failed rename also returns -1.
                throw new IOException("重命名失败 " + target);
            }
            if (!silent) {
                sendProgress(taskId, 100, text);
            }
            return 200;
        } catch (IOException e) {
            Logger.logException("下载异常 " + url, e);
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 下载 zip 并解压到 dir，解压后删除 zip
     * @return 200 为成功，-2 为解压失败，其余为 fetch 的状态码
     */
    public static int fetchAndUnzip(String url, File zip, File dir, int taskId, String text, boolean silent) {
        final int code = fetch(url, zip, taskId, text, silent);
        if (code != 200) {
            return code;
        }
        // An empty prefix extracts every entry, with no progress listener.
        if (!FileUtils.unzip(zip, "", dir, null)) {
            // On failure the zip is left in place; it is deleted only after a successful
            // extraction.
            return -2;
        }
        zip.delete();
        return 200;
    }

    /** 解压进度：每个百分比发送一次进度消息 */
    public static FileUtils.UnzipListener unzipProgress(final int taskId, final String text) {
        return new FileUtils.UnzipListener() {
            // Each listener keeps its own last value; -1 ensures the first computed percent is
            // sent.
            int last = -1;

            @Override
            public void onEntry(int done, int total) {
                // done starts at 1 and total is at least done, so there is no division by zero;
                // e.g. 3 of 7 entries gives 42.
                final int percent = done * 100 / total;
                if (percent != last) {
                    last = percent;
                    sendProgress(taskId, percent, text);
                }
            }
        };
    }

    /** 进度消息 1：arg1 任务号，arg2 百分比，obj 描述 */
    public static void sendProgress(int taskId, int progress, String text) {
        // Message.obtain with a null handler only fills the fields; delivery is up to
        // UpdateManager.sendMessage.
        UpdateManager.sendMessage(Message.obtain(null, 1, taskId, progress, text));
    }

    /** 错误消息 100：arg1 错误码，obj 描述 */
    public static void sendError(int code, String text) {
        UpdateManager.sendMessage(Message.obtain(null, 100, code, 0, text));
    }
}
