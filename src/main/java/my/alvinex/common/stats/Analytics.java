/*
 * Records the launch start once, at the first init call; later calls do nothing.
 */
package my.alvinex.common.stats;

import android.os.SystemClock;

import my.alvinex.common.utils.Logger;

/**
 * 启动统计，记录启动开始的时间
 */
public final class Analytics {

    /** 启动开始时间(elapsedRealtime) */
    public static long startTime;

    private static boolean initialized = false;

    private Analytics() {
    }

    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        // elapsedRealtime counts from boot and ignores wall-clock changes.
        startTime = SystemClock.elapsedRealtime();
        Logger.log("Analytics init");
    }
}
