/*
 * Derives fixed locations for update files; the methods keep no state. getDownloadDir and
 * getPatchApkPath create their directory with mkdirs, ignoring its result. getDexPath and getSoDir
 * use Context.getDir, which creates its folder.
 */
package my.alvinex.common.config;

import android.content.Context;

import java.io.File;

import my.alvinex.common.utils.CommonUtils;

/**
 * 更新文件的存放路径
 */
public final class AppPaths {

    private AppPaths() {
    }

    /** 下载目录，位于应用存储目录下 */
    public static File getDownloadDir(Context context) {
        final File dir = new File(CommonUtils.getStoragePath(context), "download");
        // Called on every lookup, so callers never need to create the folder themselves.
        dir.mkdirs();
        return dir;
    }

    /** 下载完成、等待安装的资源包(apk) */
    public static String getDownloadedApkPath(Context context) {
        return new File(getDownloadDir(context), "patch.apk").getPath();
    }

    /** 已安装的资源包，创建其目录 */
    public static String getPatchApkPath(Context context) {
        // For package name P the file is P-1/base.apk inside the private assest_patch folder.
        final File dir = new File(context.getDir("assest_patch", Context.MODE_PRIVATE), CommonUtils.getPackageName(context) + "-1");
        dir.mkdirs();
        return new File(dir, "base.apk").getPath();
    }

    /** 下载的 dex 补丁 */
    public static String getDexPath(Context context, String version) {
        // Each version gets its own file name, e.g. version "3" gives patch-3.apk.
        return new File(context.getDir("dex_patch", Context.MODE_PRIVATE), "patch-" + version + ".apk").getPath();
    }

    /** 下载的 so 库 */
    public static File getSoDir(Context context) {
        return context.getDir("libs", Context.MODE_PRIVATE);
    }
}
