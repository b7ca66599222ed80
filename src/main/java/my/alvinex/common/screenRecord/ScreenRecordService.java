/*
 * Records the screen to an mp4 file under the ScreenRecord folder of the storage path: a
 * MediaProjection mirrors the display into a virtual display whose surface feeds a MediaRecorder.
 * Clients reach the instance through ScreenRecordBinder, call startRecord with the permission
 * result and call stopRecord to finish. The running flag guards both calls, so a repeated call
 * does nothing. release tears the three objects down and is shared by the failure path, the normal
 * stop and the projection's own stop callback.
 */
package my.alvinex.common.screenRecord;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;

import my.alvinex.common.utils.CommonUtils;
import my.alvinex.common.utils.Logger;
import my.alvinex.common.utils.permission.PermissionManager;

/**
 * 录屏服务：MediaProjection 投到 MediaRecorder，录到存储目录 ScreenRecord 下的 mp4
 */
public class ScreenRecordService extends Service {

    public class ScreenRecordBinder extends Binder {
        public ScreenRecordService getService() {
            return ScreenRecordService.this;
        }
    }

    private static final int NOTIFICATION_ID = 101;
    private static final String CHANNEL_ID = "screen_record";

    private final IBinder binder = new ScreenRecordBinder();

    private MediaProjection projection;
    private MediaRecorder recorder;
    private VirtualDisplay display;
    /**
     * Set only after recorder.start succeeds, and cleared at the start of stopRecord.
     */
    private boolean running = false;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public boolean isRunning() {
        return running;
    }

    public void startRecord(int resultCode, Intent data) {
        if (running) {
            return;
        }
        try {
            // Goes foreground first, so the service is already a media-projection foreground
            // service when the projection is created.
            startAsForeground();
            final MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            projection = manager.getMediaProjection(resultCode, data);
            if (projection == null) {
                throw new IllegalStateException("MediaProjection is null");
            }
            // If the system or the user ends the projection, recording stops through the same path
            // as a manual stop; the callback runs on the main looper.
            projection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    stopRecord();
                }
            }, new Handler(Looper.getMainLooper()));

            final DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
            // Dividing by 2 then multiplying rounds down to an even size, as the video encoder
            // expects; for example, 1081 becomes 1080.
            final int width = metrics.widthPixels / 2 * 2;
            final int height = metrics.heightPixels / 2 * 2;

            final File dir = new File(CommonUtils.getStoragePath(this), "ScreenRecord");
            dir.mkdirs();
            final File file = new File(dir, "record_" + System.currentTimeMillis() + ".mp4");
            // The microphone is recorded only if RECORD_AUDIO is already granted; otherwise both
            // the audio source and the audio encoder are skipped, giving a silent video.
            final boolean audio = PermissionManager.hasPermission(this, Manifest.permission.RECORD_AUDIO);

            // MediaRecorder needs this order: sources, then output format and file, then encoders
            // and video settings, then prepare; the input surface exists only after prepare.
            recorder = new MediaRecorder();
            if (audio) {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (audio) {
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            recorder.setVideoSize(width, height);
            recorder.setVideoFrameRate(30);
            // 5 * 1024 * 1024 = 5,242,880 bits per second.
            recorder.setVideoEncodingBitRate(5 * 1024 * 1024);
            recorder.prepare();

            // Mirrors the screen at full size and density into the recorder's surface, so it is
            // created after prepare and before start.
            display = projection.createVirtualDisplay("ScreenRecord", width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            recorder.start();
            running = true;
            Logger.log("开始录屏 " + file);
        } catch (Exception e) {
            Logger.logException("录屏失败", e);
            // Any failure releases whatever was created so far, leaves running false and reports
            // can_not_record_tip to the helper's listener.
            release();
            ScreenRecordHelper.notifyError(CommonUtils.getString(this, "can_not_record_tip"));
        }
    }

    public void stopRecord() {
        if (!running) {
            return;
        }
        // Cleared first, so the projection's onStop callback, fired when release stops the
        // projection, returns at once instead of stopping twice.
        running = false;
        try {
            // MediaRecorder.stop throws if nothing was recorded; the error is logged and release
            // still runs.
            recorder.stop();
        } catch (Exception e) {
            Logger.logException("停止录屏异常", e);
        }
        release();
    }

    private void release() {
        if (display != null) {
            display.release();
            display = null;
        }
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        if (projection != null) {
            // The field is nulled before stop, so a nested release made while stopping skips the
            // projection.
            final MediaProjection p = projection;
            projection = null;
            p.stop();
        }
        stopForeground(true);
    }

    /** Android 10 起录屏需要前台服务 */
    private void startAsForeground() {
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }
        final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "ScreenRecord", NotificationManager.IMPORTANCE_LOW));
        final Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.presence_video_online)
                .setContentTitle(CommonUtils.getString(this, "record_video_tip"))
                .build();
        startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
    }

    @Override
    public void onDestroy() {
        // Ends any recording still in progress when the service is destroyed.
        stopRecord();
        super.onDestroy();
    }
}
