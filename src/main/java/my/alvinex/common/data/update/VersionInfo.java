/*
 * Keeps the so, assets and dex versions on the device, each as a Version with a target and a ready
 * value, read from and written to SharedPreferences. load replaces each stored value with the
 * installed apk version when compareVersion ranks it lower, and sets target and ready together, so
 * all three start out ready. A caller then changes version when a download starts and calls
 * markReady when it finishes. save stores only ready versions plus the assets base version, and
 * needs the context that load sets.
 */
package my.alvinex.common.data.update;

import android.content.Context;
import android.content.SharedPreferences;

import my.alvinex.common.utils.CommonUtils;

/**
 * 本地已更新的 so、资源、dex 版本，保存在 SharedPreferences；未更新过时为安装包版本
 */
public final class VersionInfo {

    private static final String PREFS = "version_info";

    /**
     * 一项版本：version 为目标版本，开始下载时即更新；下载完成(markReady)后 isReady 为 true
     */
    public static final class Version {
        public String version;
        /** 资源所需的安装包(base.apk)版本 */
        public String baseVersion;
        private String readyVersion;

        /**
         * A null target counts as ready only while nothing is ready either; otherwise the target
         * must equal the last ready value, so a new target stays not ready until markReady.
         */
        public boolean isReady() {
            return version == null ? readyVersion == null : version.equals(readyVersion);
        }

        public void markReady() {
            readyVersion = version;
        }

        void set(String loaded) {
            version = loaded;
            readyVersion = loaded;
        }
    }

    public final Version assetsVersion = new Version();
    public final Version soVersion = new Version();
    public final Version dexVersion = new Version();

    private Context context;

    public static VersionInfo load(Context context) {
        final VersionInfo info = new VersionInfo();
        info.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final String apkVersion = CommonUtils.getApkVersion(context);
        final SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        info.soVersion.set(newer(sp.getString("so", null), apkVersion));
        info.assetsVersion.set(newer(sp.getString("assets", null), apkVersion));
        info.assetsVersion.baseVersion = newer(sp.getString("assetsBase", null), apkVersion);
        info.dexVersion.set(newer(sp.getString("dex", null), apkVersion));
        return info;
    }

    /**
     * Example, if compareVersion gives -1 for an older first argument: saved 1.0.2 with apk 1.0.5
     * yields 1.0.5, and saved 1.0.7 is kept.
     */
    private static String newer(String saved, String apkVersion) {
        return CommonUtils.compareVersion(saved, apkVersion) == -1 ? apkVersion : saved;
    }

    /** 保存已下载完成的版本 */
    public void save() {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("so", soVersion.readyVersion)
                .putString("assets", assetsVersion.readyVersion)
                .putString("assetsBase", assetsVersion.baseVersion)
                .putString("dex", dexVersion.readyVersion)
                .commit();
    }
}
