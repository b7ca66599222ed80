/*
 * Decides whether the resources needed to enter the game are present and reports the result as
 * update messages. load compares the installed package version with the required base version.
 * Only when the package is older does it look on disk for a downloaded or installed resource
 * package. Whatever that check finds, a pending server patch is then announced separately.
 */
package my.alvinex.common.update.manager;

import android.content.Context;

import java.io.File;

import my.alvinex.common.config.AppPaths;
import my.alvinex.common.data.update.UpdateConfig;
import my.alvinex.common.update.AppLoader;
import my.alvinex.common.update.UpdateManager;
import my.alvinex.common.utils.CommonUtils;

/**
 * 检查进入游戏必需的资源：本地版本要求比安装包新的资源包(base.apk)时，它必须已下载或已安装。
 * 满足发送 14，否则 15（silent 为 false 时弹出错误）；服务器有更新的资源包时再发送 30 开启补丁流程
 */
public final class ApkPatchLoader {

    public Context context;
    public UpdateConfig config;

    public void load(boolean silent) {
        boolean ok = true;
        // compareVersion returns -1 when the first version is older or empty, e.g. package 1.2
        // against base 1.3; an equal or newer package needs no file at all.
        if (CommonUtils.compareVersion(CommonUtils.getApkVersion(context), AppLoader.versionInfo.assetsVersion.baseVersion) == -1) {
            ok = new File(AppPaths.getDownloadedApkPath(context)).exists()
                    || new File(AppPaths.getPatchApkPath(context)).exists();
        }
        if (ok) {
            UpdateManager.sendWhat(14);
        } else {
            UpdateManager.sendWhat(15);
            // silent only hides the error dialog; message 15 is still sent.
            if (!silent) {
                DownloadManager.sendError(404, CommonUtils.getString(context, "NEWAPK_NONEXIST"));
            }
        }
        // Runs whether or not the check passed, so a pending patch still starts after message 15.
        if (config != null && config.needsPatch()) {
            UpdateManager.sendWhat(30);
        }
    }
}
