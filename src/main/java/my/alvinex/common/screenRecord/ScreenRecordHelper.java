/*
 * Static entry point for screen recording, shared by the game and ScreenRecordService. init stores
 * the application context, and setService and setRecordListener register the bound service and the
 * error receiver. requestRecord asks the user for capture permission. startRecord hands the
 * granted result to the service after checking that a service is set and that enough storage is
 * free. Errors from here or from the service reach the listener through notifyError.
 */
package my.alvinex.common.screenRecord;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.StatFs;

import my.alvinex.common.MainActivityBase;
import my.alvinex.common.utils.CommonUtils;
import my.alvinex.common.utils.Logger;

/**
 * 录屏：申请录屏权限，由绑定的 ScreenRecordService 录制，出错时通知 listener
 */
public final class ScreenRecordHelper {

    public interface ScreenRecordListener {
        void onError(String error);
    }

    /** 录屏所需的最小剩余空间 */
    private static final long MIN_FREE_SPACE = 100L * 1024 * 1024;

    private static Context context;
    private static ScreenRecordService service;
    private static ScreenRecordListener listener;

    private ScreenRecordHelper() {
    }

    public static void init(Activity activity) {
        context = activity.getApplicationContext();
    }

    public static void setService(ScreenRecordService recordService) {
        service = recordService;
    }

    public static void setRecordListener(ScreenRecordListener recordListener) {
        listener = recordListener;
    }

    /** 申请录屏权限，结果回到 onActivityResult(RECORD_REQUEST_CODE) */
    public static void requestRecord(Activity activity) {
        final MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), MainActivityBase.RECORD_REQUEST_CODE);
    }

    public static void startRecord(int resultCode, Intent data) {
        if (service == null) {
            // The message is loaded with the context from init, so init must run first.
            notifyError(CommonUtils.getString(context, "can_not_record_tip"));
            return;
        }
        final StatFs stat = new StatFs(CommonUtils.getStoragePath(context));
        // Free space is measured on the same storage path the service writes to; the minimum is
        // 100 MiB (104,857,600 bytes), so 99 MiB free aborts with record_space_tip.
        if (stat.getAvailableBytes() < MIN_FREE_SPACE) {
            notifyError(CommonUtils.getString(context, "record_space_tip"));
            return;
        }
        service.startRecord(resultCode, data);
    }

    public static void stopRecord(Context ctx) {
        if (service != null && service.isRunning()) {
            service.stopRecord();
        }
    }

    static void notifyError(String error) {
        Logger.error("录屏错误 " + error);
        if (listener != null) {
            listener.onError(error);
        }
    }
}
