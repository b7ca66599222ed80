/*
 * Robolectric tests of the app's start-up: the proxy application attaching the real one, and the
 * first screen's logo and loading windows. They also cover the update flow driven by the stub
 * UpdateServer, the restart and error prompts, and the crash handler. Launcher.reset before and
 * Launcher.restore after each test give every test a fresh launcher, and UpdateServer settings are
 * made before Launcher.open so the flow sees them. Update work is awaited with waitFor or
 * nextStarted and a timeout rather than assumed finished.
 */
package com.AlviNex.ChuanQi;

import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Process;
import android.view.WindowManager;
import com.gamesdk.stub.UpdateServer;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import my.alvinex.common.config.AppConfig;
import my.alvinex.common.config.AppPaths;
import my.alvinex.common.data.update.VersionInfo;
import my.alvinex.common.ui.UpdateViews;
import my.alvinex.common.update.AppLoader;
import my.alvinex.common.utils.CommonUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import support.Launcher;
import support.TestEnv;

/** App start, the first screen and its update flow, the crash handler. */
@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Launcher.reset();
    }

    @After
    public void tearDown() {
        Launcher.restore();
    }

    /**
     * Looks up an app string by resource name, so expected texts follow the app's own strings
     * instead of being copied into the test.
     */
    private String text(String name) {
        return CommonUtils.getString(app, name);
    }

    /** The manifest's HTApplication attaches MYApplication through AppLoader after AppProxy read the versions. */
    @Test
    public void appStartAttachesRealApplication() {
        assertTrue(app instanceof HTApplication);
        Application real = AppLoader.getApplication();
        assertTrue(real instanceof MYApplication);
        assertSame(real, ((HTApplication) app).realApplication);
        // The real application wraps the proxy as its base context, which is why both report the
        // same package name.
        assertSame(app, ((ContextWrapper) real).getBaseContext());
        assertEquals(app.getPackageName(), real.getPackageName());
        assertEquals("1.0.0", AppLoader.versionInfo.soVersion.version);
        assertTrue(AppLoader.versionInfo.dexVersion.isReady());
        assertNotNull(AppConfig.appCpu);
    }

    /** Logo, then loading with progress (so and assets updated), hand-over to MainActivity, engine host set up. */
    @Test
    public void launcherUpdatesAndHandsOverToMain() {
        // get() gives the FirstActivity itself, whose finishing is checked after the hand-over to
        // MainActivity.
        FirstActivity first = Launcher.open().get();
        UpdateViews v = UpdateViews.getInstance();
        assertEquals(VISIBLE, v.logo.getVisibility());
        assertEquals(INVISIBLE, v.updateLoadingWnd.getVisibility());
        // Ends the logo step; the logo must hide and the loading window appear.
        Launcher.logoShown();
        assertEquals(INVISIBLE, v.logo.getVisibility());
        assertEquals(VISIBLE, v.updateLoadingWnd.getVisibility());

        // Allows up to 20 s for the whole download and unpacking before MainActivity must be
        // started.
        Intent next = Launcher.nextStarted(20000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());
        assertEquals(100, v.downProgressBar.getProgress());
        assertEquals("100%", v.downProgressLabel.getText().toString());
        assertTrue(new File(AppPaths.getSoDir(app), "libgame.so").exists());
        // VersionInfo.load reads the saved versions back, so 1.0.1 here shows the assets update
        // was stored, not only downloaded.
        assertEquals("1.0.1", VersionInfo.load(app).assetsVersion.version);

        MainActivity main = TestEnv.startMain();
        assertEquals("1.0.0", main.getCurAPKVersion());
        // FLAG_KEEP_SCREEN_ON must be set on the window, and READ_PHONE_STATE must be the first
        // permission MainActivity asks for.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** An update over the size threshold waits on the prompt (with its size) for btnupdate, also when the config is slow. */
    @Test
    public void largeUpdateWaitsForUpdateButton() {
        // sizeThreshold 0.1 and forcePrompt make this update wait for the prompt; the 2 s config
        // delay checks that the prompt still appears when the config arrives late.
        UpdateServer.set("sizeThreshold", 0.1);
        UpdateServer.set("forcePrompt", true);
        UpdateServer.setConfigDelay(2000);
        Launcher.open();
        Launcher.logoShown();
        UpdateViews v = UpdateViews.getInstance();
        assertTrue(TestEnv.waitFor(() -> AppConfig.necessaryResLoaded, 10000));
        assertEquals(VISIBLE, v.updateTipWnd.getVisibility());
        float mb = 0;
        // Expected size is so.zip plus assets.zip in MB with two decimals, e.g. 1572864 and 524288
        // bytes give 1.5 + 0.5, shown as "(2.00MB)".
        mb += UpdateServer.size("so.zip") / 1024.0f / 1024.0f;
        mb += UpdateServer.size("assets.zip") / 1024.0f / 1024.0f;
        assertEquals(text("dll_update_tip") + String.format("(%.2fMB)", mb), v.updateDesc.getText().toString());
        // No start within 300 ms and the so still at 1.0.0 show the download waits on the button.
        assertNull(Launcher.nextStarted(300));
        assertEquals("1.0.0", AppLoader.versionInfo.soVersion.version);

        v.btnUpdate.performClick();
        assertEquals(INVISIBLE, v.updateTipWnd.getVisibility());
        assertNotNull(Launcher.nextStarted(20000));
        assertTrue(new File(AppPaths.getSoDir(app), "libgame.so").exists());
    }

    /** A dex update (dexNoticeMode 1) stops on the restart prompt, with only btnrestart shown. */
    private UpdateViews toRestartPrompt() {
        // Offers dex 1.0.1, which the flow must answer with the restart prompt instead of moving
        // on.
        UpdateServer.set("dexVersion", "1.0.1");
        UpdateServer.set("maxDexPatchSdk", 99);
        Launcher.open();
        Launcher.logoShown();
        UpdateViews v = UpdateViews.getInstance();
        assertTrue(TestEnv.waitFor(() -> v.restartTipWnd.getVisibility() == VISIBLE, 20000));
        // btnRestartLater is INVISIBLE, yet performClick still runs its listener, which
        // restartLaterGoesOnToMain relies on.
        assertEquals(INVISIBLE, v.btnRestartLater.getVisibility());
        assertNull(Launcher.nextStarted(300));
        return v;
    }

    @Test
    public void restartButtonKeepsVersionsAndRelaunches() {
        UpdateViews v = toRestartPrompt();
        v.btnRestart.performClick();
        // The relaunch is scheduled as an alarm whose PendingIntent targets FirstActivity, and the
        // process is killed right after.
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(FirstActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(v.activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Dex 1.0.1 is already saved, so the restart keeps the dex update.
        assertEquals("1.0.1", VersionInfo.load(app).dexVersion.version);
    }

    @Test
    public void restartLaterGoesOnToMain() {
        UpdateViews v = toRestartPrompt();
        v.btnRestartLater.performClick();
        assertEquals(MainActivity.class.getName(), Launcher.nextStarted(5000).getComponent().getClassName());
    }

    /** Error window (message 100): a missing config (404), then an unreadable one; the flow stops there, its button closes the game. */
    @Test
    public void configErrorsShowErrorWindow() {
        UpdateServer.remove(UpdateServer.CONFIG_PATH);
        assertError(404, "config_file_no_exit");
        // reset brings the config back; an HTML body is then served with status 200 that cannot be
        // read as a config, and restartProcess gives the second open fresh process state.
        UpdateServer.reset();
        UpdateServer.setRawConfig("<html>not a config</html>");
        Launcher.restartProcess();
        assertError(200, "error_iodata");
    }

    private void assertError(int code, String textName) {
        Launcher.open();
        Launcher.logoShown();
        UpdateViews v = UpdateViews.getInstance();
        assertTrue(TestEnv.waitFor(() -> v.errorTipWnd.getVisibility() == VISIBLE, 10000));
        // error_code is a format string filled with the status, e.g. 404 for the missing config.
        assertEquals(String.format(text("error_code"), code), v.errorTipCode.getText().toString());
        assertEquals(text(textName), v.errorTipDesc.getText().toString());
        assertNull(Launcher.nextStarted(300));
        // performClick returns true only because a click listener is set.
        assertTrue(v.errorTipBtn.performClick()); // 关闭: the game closes, to be entered again
        assertTrue(v.activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** An uncaught exception after start is written to a crash log, then handed to the previous handler. */
    @Test
    public void crashIsRecordedThenHandedOn() throws Exception {
        List<Throwable> handedOn = new ArrayList<Throwable>();
        // Installed before open, so the app's crash handler finds this one as the previous handler
        // and passes the exception to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        Launcher.open();
        assertTrue(TestEnv.waitFor(() -> AppConfig.sizeLoaded, 10000));

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        crashing.join();
        // join() means the handler has finished: exactly one exception handed on and exactly one
        // log file under files/crash.
        assertEquals(1, handedOn.size());
        assertEquals("boom", handedOn.get(0).getMessage());
        File[] logs = new File(app.getFilesDir(), "crash").listFiles();
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("IllegalStateException: boom"));
    }
}
