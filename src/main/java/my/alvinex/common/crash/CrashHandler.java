/*
 * Process-wide uncaught-exception handler kept as a lazily created singleton. Callers set the
 * public context and defaultHandler fields. On a crash it builds one text report (time, thread,
 * version, ABI, device, stack trace) and writes it to logcat. It saves the report under
 * files/crash when a context is set, then hands the exception to defaultHandler.
 */
package my.alvinex.common.crash;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import my.alvinex.common.config.AppConfig;

/**
 * 未捕获异常处理：把异常记录到日志和应用目录下的 crash 文件，再交给原来的处理器
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static CrashHandler instance;

    /** 安装前的默认处理器 */
    public Thread.UncaughtExceptionHandler defaultHandler;
    public Context context;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Locale.US keeps ASCII digits in the name. Two crashes within the same second share a
        // file name, and the later write replaces the file.
        final String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        pw.println("time: " + time);
        pw.println("thread: " + thread.getName());
        pw.println("version: " + AppConfig.versionName);
        pw.println("abi: " + AppConfig.appCpu);
        pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + " sdk " + Build.VERSION.SDK_INT);
        ex.printStackTrace(pw);
        pw.flush();
        final String report = sw.toString();
        Log.e(TAG, report);

        // Without a context the report goes to logcat only.
        if (context != null) {
            try {
                final File dir = new File(context.getFilesDir(), "crash");
                dir.mkdirs();
                final FileOutputStream out = new FileOutputStream(new File(dir, "crash-" + time + ".log"));
                try {
                    out.write(report.getBytes("UTF-8"));
                } finally {
                    // finally closes the stream even if write throws, and the outer catch logs any
                    // failure, so the default handler is still reached.
                    out.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "保存崩溃日志失败", e);
            }
        }

        // Skipping this handler itself avoids endless recursion if it was recorded as its own
        // default; with no default handler, nothing more happens here.
        if (defaultHandler != null && defaultHandler != this) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
