/*
 * Process-wide mutable statics shared by the update flow, with no synchronization.
 * UpdateConfig.parse overwrites serverConfigData, sizeThreshold, dexNoticeMode and maxDexPatchSdk
 * from baseInfo, keeping the values below when keys are missing. CrashHandler reads versionName
 * and appCpu into its reports. The boolean flags start false, and loadState starts null.
 */
package my.alvinex.common.config;

import my.alvinex.common.state.load.LoadState;

/**
 * 全局配置与更新流程的状态标记
 */
public final class AppConfig {

    //应用信息
    public static String versionName;
    /**
     * Literal fallback package name; packageName itself starts null.
     */
    public static String defaultPackageName = "com.AlviNex.ChuanQi";
    public static String packageName;
    public static String appCpu;
    public static int commonLibVersion;

    //服务器配置（来自更新配置的 baseInfo）
    public static String serverConfigData = "";
    /** 更新大小超过该值(MB)时提示用户 */
    public static float sizeThreshold = 20.0f;
    /** 1: dex 更新完成后提示重启 */
    public static int dexNoticeMode = 1;
    /** 只在该 sdk 版本及以下处理 dex 更新 */
    public static int maxDexPatchSdk = 27;

    //正在更新的版本
    public static String soVersion;
    public static String assetsVersion;

    //更新大小(MB)
    public static float updateSize;
    public static float rawUpdateSize;
    public static float patchFileSize;

    //状态机标记
    public static LoadState loadState;
    public static boolean started;
    public static boolean versionLoaded;
    public static boolean sizeLoaded;
    public static boolean largeUpdate;
    public static boolean userConfirmed;
    public static boolean necessaryResLoaded;
    public static boolean patchEnabled;
    public static boolean sourceApkUnzipped;
    public static boolean soLoaded;
    public static boolean assetsLoaded;
    public static boolean dexUpdatePending;
    public static boolean dexLoaded;

    private AppConfig() {
    }
}
