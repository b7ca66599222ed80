/*
 * Runs before the real application is created: stores the local VersionInfo in
 * AppLoader.versionInfo for the rest of startup, then loads a downloaded dex patch when the patch
 * is newer than the installed apk.
 */
package my.alvinex.common.update;

import android.content.Context;

import java.io.File;

import my.alvinex.common.config.AppPaths;
import my.alvinex.common.data.update.VersionInfo;
import my.alvinex.common.update.patch.DexPatcher;
import my.alvinex.common.utils.CommonUtils;
import my.alvinex.common.utils.Logger;

/**
 * 真实 application 创建前的预处理（AppLoader 反射调用 a）：
 * 读取本地版本信息，并加载已下载的比安装包新的 dex 补丁
 */
public class AppProxy {

    void a(Context context) {
        AppLoader.versionInfo = VersionInfo.load(context);

        final String dexVersion = AppLoader.versionInfo.dexVersion.version;
        // Example, if compareVersion gives -1 for an older first argument: apk 1.0.0 with dex
        // 1.0.3 loads that dex file if it exists, and an equal version skips patching; failures
        // are only logged.
        if (CommonUtils.compareVersion(CommonUtils.getApkVersion(context), dexVersion) == -1) {
            final File dex = new File(AppPaths.getDexPath(context, dexVersion));
            if (dex.exists()) {
                try {
                    DexPatcher.prepare(context);
                    DexPatcher.apply(context, dex.getAbsolutePath());
                } catch (Throwable t) {
                    Logger.logException("dex补丁加载失败", t);
                }
            }
        }
    }
}
