/*
 * Starts a wrapped application and decides, part by part, whether native libraries, assets and dex
 * must be fetched. init stores the context, the real application class name and the APK path, and
 * works out the CPU ABI from the native library directory. It then runs a reflective call on a new
 * AppProxy, creates the real Application by class name and attaches the base context to it. The
 * check methods compare the stored versionInfo with a server UpdateInfo, record the new version,
 * set AppConfig flags and start the matching downloader. computeDownloadSize probes the same URLs
 * for their sizes.
 */
package my.alvinex.common.update;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import my.alvinex.common.config.AppConfig;
import my.alvinex.common.data.update.VersionInfo;
import my.alvinex.common.data.update.info.UpdateInfo;
import my.alvinex.common.ui.SizeStats;
import my.alvinex.common.utils.CommonUtils;
import my.alvinex.common.utils.Logger;
import my.alvinex.common.utils.file.FileUtils;
import my.alvinex.common.update.manager.AssetsDownloader;
import my.alvinex.common.update.manager.DexDownloader;
import my.alvinex.common.update.manager.SoDownloader;
import my.alvinex.common.update.manager.locator.ManagerLocator;

public final class AppLoader {

    /**
     * Must be assigned before isUpdating, the check methods or computeDownloadSize run, since they
     * dereference it without null checks.
     */
    public static VersionInfo versionInfo;

    static String realAppClassName;
    static String proxyClassName = AppProxy.class.getName();

    static Application application;
    static ContextWrapper wrapperContext;

    public static String sourceDir;

    static Context appContext;

    public static void init(final Application application, final String className) {
        appContext = application;

        realAppClassName = className;
        sourceDir = application.getApplicationInfo().sourceDir;

        boolean checkCpu = true;
        try {
            final String libPath = appContext.getApplicationInfo().nativeLibraryDir;
            // For a path like "/data/app/x/lib/arm64", this points just past the last slash, so
            // the substring is "arm64". A path ending in "/" gives startIndex equal to the length,
            // which takes the fallback branch.
            final int startIndex = libPath.lastIndexOf("/") + 1;
            if (startIndex < libPath.length()) {
                AppConfig.appCpu =libPath.substring(startIndex);
            } else {
                AppConfig.appCpu =Build.CPU_ABI;
                //路径末尾没有目录名时直接使用系统abi，不再检查
                checkCpu = false;
            }
        } catch (Exception e) {
            // A missing library path also lands here, but checkCpu stays true, so the system ABI
            // is still run through the check below.
            AppConfig.appCpu =Build.CPU_ABI;
        }
        if (checkCpu) {
            Logger.log("Cpu:" + AppConfig.appCpu);
            final String lowerCaseCpu = AppConfig.appCpu.toLowerCase();
            // A directory name that contains neither "arm" nor "x86" (for example "lib") is not
            // taken as an ABI. It is replaced by the first supported ABI on API 21 and later, or
            // by CPU_ABI on older releases.
            if (!lowerCaseCpu.contains("arm") && !lowerCaseCpu.contains("x86")) {
                if (Build.VERSION.SDK_INT >= 21) {
                    AppConfig.appCpu = Build.SUPPORTED_ABIS[0];
                }
                else {
                    AppConfig.appCpu = Build.CPU_ABI;
                }
                Logger.log("AndroidInfo.appCpu:" + AppConfig.appCpu);
            }
        }
        try {
            // Failures here are only logged, so creating and attaching the real application still
            // goes ahead.
            final AppProxy app = (AppProxy)Class.forName(proxyClassName).newInstance();
            final Method method = AppProxy.class.getDeclaredMethod("a", Context.class);
            method.setAccessible(true);
            method.invoke(app, appContext);
        }
        catch (Exception e) {
            Logger.logException("真实application重新初始化异常", e);
        }
        // If reflection fails, wrapperContext stays null and the invoke below fails. That failure
        // is rethrown as IllegalStateException, so a missing real application stops startup here.
        createRealApplication();
        try {
            // attachBaseContext is protected on ContextWrapper, hence the reflective lookup and
            // setAccessible. The real application gets the same base context the host was given.
            final Method method = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            method.setAccessible(true);
            method.invoke(wrapperContext, appContext);
        }
        catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null when the class cannot be loaded, cast or instantiated; init ignores the return
     * value and relies on the static fields.
     */
    private static Application createRealApplication() {
        try {
            wrapperContext = (ContextWrapper)Class.forName(realAppClassName).newInstance();
            application = (Application)wrapperContext;
        }
        catch (Exception e) {
            Logger.logException("反射真实application异常", e);
        }
        return application;
    }

    public static boolean isUpdating() {
        //判断是否在 热更
        Logger.log("是否正在安卓层更新    AssetsVersion::" + versionInfo.assetsVersion.isReady() + "  LibSoVersion :" + versionInfo.soVersion.isReady() + "  DexVersion : "+versionInfo.dexVersion.isReady());
        // True only when all three parts report ready. proceed treats false as a reason to wait
        // for a later tick.
        return versionInfo.assetsVersion.isReady() && versionInfo.soVersion.isReady() && versionInfo.dexVersion.isReady();
    }

    public static Application getApplication() {
        //获取 代理后的application
        return application;
    }


    /**
     * 整合从服务器返回的包信息，先后执行so 安卓层 dex 动态补丁的检查
     */
    public static void checkSoUpdate(final UpdateInfo updateInfo) {
        Logger.log("检查So更新 当前为" + AppLoader.versionInfo.soVersion.version + "   ->>>   " + updateInfo.soVersion);
        // A result of -1 is taken to mean the local so version is behind the server. Any other
        // result marks so as loaded without downloading anything.
        if (CommonUtils.compareVersion(AppLoader.versionInfo.soVersion.version, updateInfo.soVersion) == -1) {
            Logger.log("souppath " + updateInfo.soUrl);
            AppConfig.soLoaded = false;
            // The server version is recorded before the download starts, so versionInfo holds the
            // target version rather than the installed one.
            AppLoader.versionInfo.soVersion.version = updateInfo.soVersion;
            final SoDownloader soDownloader = ManagerLocator.get(SoDownloader.class);
            soDownloader.url = updateInfo.soUrl;
            AppConfig.soVersion = updateInfo.soVersion;
            soDownloader.silent = updateInfo.silentDownload;
            soDownloader.start();
        }else{
            AppConfig.soLoaded = true;
        }
    }
    public static void checkAssetsUpdate(final UpdateInfo updateInfo) {
        Logger.log("检查Assest更新 当前为" + AppLoader.versionInfo.assetsVersion.version + " ->>> " + updateInfo.assetsVersion);
        // Follows the same pattern as checkSoUpdate: a result of -1 starts the assets download,
        // and anything else marks assets as loaded.
        if (CommonUtils.compareVersion(AppLoader.versionInfo.assetsVersion.version, updateInfo.assetsVersion) == -1) {
            AppLoader.versionInfo.assetsVersion.version = updateInfo.assetsVersion;
            AppConfig.assetsLoaded = false;
            final AssetsDownloader assetsDownloader = ManagerLocator.get(AssetsDownloader.class);
            assetsDownloader.url = updateInfo.assetsUrl;
            AppConfig.assetsVersion = updateInfo.assetsVersion;
            assetsDownloader.silent = updateInfo.silentDownload;

            assetsDownloader.start();
        }else{
            AppConfig.assetsLoaded = true;
        }
    }
    public static void checkDexUpdate(final UpdateInfo updateInfo) {
        Logger.log("检查Dex更新 当前为" + AppLoader.versionInfo.dexVersion.version + "   ->>>   " + updateInfo.dexVersion);
        if (CommonUtils.compareVersion(AppLoader.versionInfo.dexVersion.version, updateInfo.dexVersion) == -1) {
            AppConfig.dexUpdatePending = true;
            AppConfig.dexLoaded = false;
            AppLoader.versionInfo.dexVersion.version = updateInfo.dexVersion;

            final DexDownloader dexDownloader = ManagerLocator.get(DexDownloader.class);

            // Above maxDexPatchSdk no download runs. Instead the pending flag is cleared and the
            // dex version is marked ready, so isUpdating can still pass while dexLoaded stays
            // false.
            if (Build.VERSION.SDK_INT <= AppConfig.maxDexPatchSdk) {//只处理低版本的dex,高版本不处理
                dexDownloader.url = updateInfo.dexUrl;
                dexDownloader.version = updateInfo.dexVersion;
                dexDownloader.silent = updateInfo.silentDownload;
                dexDownloader.start();
            } else {
                AppConfig.dexUpdatePending = false;
                AppLoader.versionInfo.dexVersion.markReady();
            }
        }else{
            AppConfig.dexLoaded = true;
        }
    }


    public static void doNothing(){

    }


    /**
     * Returns the total size in megabytes of the dex, so, assets and special-resource downloads
     * that are behind. The patch size is only stored in AppConfig.patchFileSize and is not added
     * to the total.
     */
    public static float computeDownloadSize(UpdateInfo appInfo) {
        float needDown = 0; //总的下载大小

        if (appInfo == null) {
            return 0;
        }

        if (UpdateManager.getInstance().config.needsPatch()) {

            URLConnection conn = null;
            try {
                conn = new URL(appInfo.patchUrl).openConnection();
                // getContentLength connects and returns -1 when the length is unknown; Math.max
                // turns that into 0. Because this is network I/O, the method must not run on
                // Android's main thread.
                AppConfig.patchFileSize = FileUtils.toMegabytes(Math.max(0, conn.getContentLength()));
                ((HttpURLConnection) conn).disconnect();
            } catch (IOException ioException) {
                Logger.logException("dexSize获取异常", ioException);
            }
        }

        if (CommonUtils.compareVersion(AppLoader.versionInfo.dexVersion.version, appInfo.dexVersion) == -1) {
            URLConnection conn = null;
            try {
                conn = new URL(appInfo.dexUrl).openConnection();
                SizeStats.dexSize = FileUtils.toMegabytes(Math.max(0, conn.getContentLength()));
                ((HttpURLConnection) conn).disconnect();
                // The size is added only after the probe succeeds, so a failed probe is logged and
                // left out of the total rather than aborting the sum.
                needDown = (needDown + SizeStats.dexSize);
            } catch (IOException ioException) {
                Logger.logException("dexSize获取异常", ioException);
            }
        }

        if (CommonUtils.compareVersion(AppLoader.versionInfo.soVersion.version, appInfo.soVersion) == -1) {
            URLConnection conn = null;
            try {
                conn = new URL(appInfo.soUrl).openConnection();
                SizeStats.soSize = FileUtils.toMegabytes(Math.max(0, conn.getContentLength()));
                ((HttpURLConnection) conn).disconnect();
                needDown = (needDown + SizeStats.soSize);
            } catch (IOException ioException) {
                Logger.logException("SoSize获取异常", ioException);
            }
        }

        if (CommonUtils.compareVersion(AppLoader.versionInfo.assetsVersion.version, appInfo.assetsVersion) == -1) {
            URLConnection conn = null;
            try {
                conn = new URL(appInfo.assetsUrl).openConnection();
                SizeStats.hotResSize = FileUtils.toMegabytes(Math.max(0, conn.getContentLength()));
                ((HttpURLConnection) conn).disconnect();
                needDown = (needDown + SizeStats.hotResSize);
            } catch (IOException ioException) {
                Logger.logException("hotres Size获取异常", ioException);
            }
        }

        if (UpdateManager.getInstance().config.compareSpecialResVersion() == -1) {
            URLConnection conn = null;
            try {
                // This URL comes from the singleton's stored updateInfo, not from the appInfo
                // argument.
                conn = new URL(UpdateManager.getInstance().config.updateInfo.specialResUrl).openConnection();
                SizeStats.specialResSize = FileUtils.toMegabytes(Math.max(0, conn.getContentLength()));
                ((HttpURLConnection) conn).disconnect();
                needDown = (needDown + SizeStats.specialResSize);
            } catch (IOException ioException) {
                Logger.logException("specialres Size获取异常", ioException);
            }
        }

        return needDown;
    }
}
