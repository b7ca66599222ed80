/*
 * Saves versions, schedules a relaunch and kills the process, so the next start runs in a fresh
 * process.
 */
package my.alvinex.common.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import my.alvinex.common.update.AppLoader;

/**
 * 重启提示的重启按钮：保存版本后重启应用，重启时加载新的 dex
 */
public final class RestartClickListener implements View.OnClickListener {

    private final UpdateViews views;

    public RestartClickListener(UpdateViews views) {
        this.views = views;
    }

    @Override
    public void onClick(View v) {
        views.restartTipWnd.setVisibility(View.INVISIBLE);
        // Saved before the process dies, so the new process reads the ready versions.
        AppLoader.versionInfo.save();

        final Context context = views.context.getApplicationContext();
        final Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // CLEAR_TASK together with NEW_TASK starts the relaunched app in a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_IMMUTABLE exists only from API 23, so older releases pass FLAG_ONE_SHOT alone.
        final int flags = PendingIntent.FLAG_ONE_SHOT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        final PendingIntent restartIntent = PendingIntent.getActivity(context, 0, intent, flags);
        final AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An RTC alarm 100 ms ahead fires the launch intent after this process is killed below.
        alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);

        views.activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
