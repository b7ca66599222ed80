/*
 * Plain holder for the updateInfo part of the update config, with no logic: whole-apk, base.apk
 * patch, per-part so, assets and dex, and special resource versions with their URLs, plus flags.
 */
package my.alvinex.common.data.update.info;

/**
 * 更新配置 updateInfo 部分
 */
public final class UpdateInfo {

    /** 低于该版本必须整包更新 */
    public String forceVersion;
    public String apkUrlPrefix;
    public String apkFileName;
    public boolean forcePrompt;

    /** 资源包(base.apk) */
    public String patchUrl;
    public String patchVersion;

    /** 安卓层 so、资源、dex 更新 */
    public boolean androidUpdateEnabled;
    public boolean skipSourceApk;
    public boolean silentDownload;
    public String soVersion;
    public String soUrl;
    public String assetsVersion;
    public String assetsUrl;
    public String dexVersion;
    public String dexUrl;

    /** 特殊资源 */
    public String specialResUrl;
    public String specialResVersion;
}
