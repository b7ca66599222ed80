/*
 * Static helpers used across the update code: comparing dotted version strings, reading installed
 * version names, choosing the storage directory, adding a timestamp to request URLs, looking up
 * string resources by name, and setting up a full-screen window.
 */
package my.alvinex.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;

import my.alvinex.common.core.ResourceHelper;
import my.alvinex.common.stats.Analytics;
import my.alvinex.common.update.UpdateManager;

/**
 * 通用工具：版本号、窗口、路径、字符串资源
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    /**
     * 比较两个版本号（按 . 分段，数字逐段比较）
     * @return a < b 返回 -1，相等返回 0，a > b 返回 1；空版本视为最低
     */
    public static int compareVersion(String a, String b) {
        final boolean emptyA = a == null || a.trim().length() == 0;
        final boolean emptyB = b == null || b.trim().length() == 0;
        // Both empty gives 0, only a empty gives -1, only b empty gives 1; whitespace-only counts
        // as empty.
        if (emptyA || emptyB) {
            return emptyA == emptyB ? 0 : (emptyA ? -1 : 1);
        }
        final String[] pa = a.trim().split("\\.");
        final String[] pb = b.trim().split("\\.");
        // Missing segments count as "0", so 1.2 equals 1.2.0.
        final int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            final String sa = i < pa.length ? pa[i] : "0";
            final String sb = i < pb.length ? pb[i] : "0";
            int c;
            try {
                // Numeric segments compare by value, so 1.10 is newer than 1.9; if either segment
                // is not a number the pair compares as text, e.g. 2a before 2b.
                c = Long.compare(Long.parseLong(sa), Long.parseLong(sb));
            } catch (NumberFormatException e) {
                c = sa.compareTo(sb);
            }
            if (c != 0) {
                // Only the sign is kept, so callers can test for exactly -1.
                return c < 0 ? -1 : 1;
            }
        }
        return 0;
    }

    /** 已安装的版本名 */
    public static String getVersionName(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // A missing package or any other failure is logged and gives null, which
            // compareVersion treats as lowest.
            final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            Logger.logException("获取版本号异常", e);
            return null;
        }
    }

    /** 指定包名的已安装版本名 */
    public static String getVersionName(String packageName) {
        // Uses the UpdateManager's context, so it returns null while that context is null.
        final Context context = UpdateManager.getInstance().context;
        if (context == null || packageName == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            Logger.logException("获取版本号异常 " + packageName, e);
            return null;
        }
    }

    /** 当前安装包的版本名 */
    public static String getApkVersion(Context context) {
        return getVersionName(context);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** 应用存储目录：优先外部存储的应用目录 */
    public static String getStoragePath(Context context) {
        // Null when external storage is unavailable, in which case the internal files directory is
        // used; mkdirs makes sure the returned path exists.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** 请求地址加上时间戳，避免取到缓存的配置 */
    public static String resolveUrl(String url) {
        // e.g. a/cfg becomes a/cfg?t=<millis>, and a/cfg?x=1 becomes a/cfg?x=1&t=<millis>.
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + "t=" + System.currentTimeMillis();
    }

    /** 按名称读取字符串资源，找不到时返回名称本身 */
    public static String getString(Context context, String name) {
        if (context == null) {
            return name;
        }
        // An id of 0 means no string of that name, so callers get the name itself, as they do for
        // a null context.
        final int id = ResourceHelper.getResourceId(context, name, ResourceHelper.ResourceType.string);
        return id == 0 ? name : context.getString(id);
    }

    /** 全屏窗口设置 */
    public static void setupWindow(Activity activity) {
        final Window window = activity.getWindow();
        // Hides the status bar and keeps the screen on.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= 28) {
            final WindowManager.LayoutParams lp = window.getAttributes();
            // From API 28, lays the window out into the display cutout along the short edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        // Sticky immersive mode lets the hidden bars reappear briefly on a swipe and hide again.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void initWindow(Activity activity) {
        setupWindow(activity);
    }

    /** 加载界面出现，记录启动耗时 */
    public static void onLaunch() {
        // Subtracts Analytics.startTime from elapsedRealtime, which counts from boot.
        Logger.log("启动耗时 " + (SystemClock.elapsedRealtime() - Analytics.startTime) + "ms");
    }
}
