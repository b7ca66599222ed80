/*
 * Robolectric tests of the MainActivity methods that the engine calls for device information.
 * Before each test the engine message log is cleared and TestEnv starts MainActivity. Permission
 * answers are fed in through the activity's result dispatch, as the system dialog would deliver
 * them. Screen size comes from ShadowDisplay and the notch from window insets carrying a
 * DisplayCutout. Restart is checked through the alarm manager shadow and ShadowProcess.
 */
package my.alvinex.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Process;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import com.AlviNex.ChuanQi.FirstActivity;
import com.AlviNex.ChuanQi.MainActivity;
import java.util.Arrays;
import com.unity3d.player.UnityPlayer;
import my.alvinex.common.config.AppConfig;
import my.alvinex.common.utils.CommonUtils;
import my.alvinex.common.utils.permission.PermissionManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadow.api.Shadow;
import support.TestEnv;

/** The engine's device calls on MainActivity: permissions, screen figures, getters and switches, restart. */
@RunWith(RobolectricTestRunner.class)
public class DeviceMethodsTest {

    /**
     * One-permission arrays that the tests both request and answer, so names and results line up
     * index by index.
     */
    private static final String[] AUDIO = {Manifest.permission.RECORD_AUDIO};
    private static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};

    /**
     * The activity under test, started afresh for every test.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // The engine message log is static, so it is cleared first; assertions on engine messages
        // then see only this test's messages.
        UnityPlayer.messages.clear();
        main = TestEnv.startMain();
    }

    /** The system's permission dialog answering a request, through the activity's result dispatch. */
    private void answer(String[] permissions, int requestCode, boolean grant) {
        // Granting in the shadow application as well lets later permission checks pass, as
        // reqAudioPermission's second call shows; a denial leaves the permissions ungranted.
        if (grant) {
            shadowOf(main.getApplication()).grantPermissions(permissions);
        }
        int[] results = new int[permissions.length];
        // Every permission in the request gets the same answer.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Activity sends results whose "who" starts with this prefix to its permission result
        // handling, so this reaches onRequestPermissionsResult with requestCode.
        shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, data);
    }

    @Test
    public void permissionsAreRequestedAndOnlyAGrantReachesTheCallback() {
        // Starting MainActivity has already requested three permissions with request code 100.
        PermissionsRequest onStart = shadowOf(main).getLastRequestedPermission();
        assertEquals(100, onStart.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, onStart.requestedPermissions);
        final int[] granted = {0};
        // Asked while the start dialog is up: Android cancels it at once with empty results.
        PermissionManager.getInstance().requestPermissions(main, PHONE, 9, () -> granted[0]++);
        assertEquals(0, granted[0]);
        // Denying the start request closes it before the audio request below.
        answer(onStart.requestedPermissions, 100, false);

        // Without the permission, reqAudioPermission returns false and requests RECORD_AUDIO with
        // request code 3.
        assertFalse(main.reqAudioPermission());
        PermissionsRequest audio = shadowOf(main).getLastRequestedPermission();
        assertEquals(3, audio.requestCode);
        assertArrayEquals(AUDIO, audio.requestedPermissions);
        answer(AUDIO, 3, true);
        // Once granted it returns true and makes no new request: the last request is still the
        // same object.
        assertTrue(main.reqAudioPermission());
        assertSame(audio, shadowOf(main).getLastRequestedPermission());

        PermissionManager.getInstance().requestPermissions(main, PHONE, 9, () -> granted[0]++);
        // A denial never runs the callback.
        answer(PHONE, 9, false);
        assertEquals(0, granted[0]);
        PermissionManager.getInstance().requestPermissions(main, PHONE, 9, () -> granted[0]++);
        answer(PHONE, 9, true);
        assertEquals(1, granted[0]);
        // The permission is now held, so the callback runs at once without any answer, bringing
        // the count to 2.
        PermissionManager.getInstance().requestPermissions(main, PHONE, 10, () -> granted[0]++);
        assertEquals(2, granted[0]);
    }

    /** What the window hands the decor view on a device with a notch on the right edge. */
    private WindowInsets cutout(int right) {
        // The safe inset on the right equals right, and this is the value reported as notchHeight:
        // cutout(80) gives "notchHeight":80.
        DisplayCutout cutout = new DisplayCutout(Insets.of(0, 0, right, 0), null, null, new Rect(0, 0, right, 200), null);
        return new WindowInsets.Builder().setDisplayCutout(cutout).build();
    }

    @Test
    public void mobileConfigHasTheRealSizeAndTheNotchAndAConfigurationChangeRefreshesIt() {
        ShadowDisplay display = Shadow.extract(main.getWindowManager().getDefaultDisplay());
        display.setRealWidth(1080);
        display.setRealHeight(2340);
        // The decor view passes the insets on to the activity, which records the notch before
        // GetMobileConfig is called.
        main.getWindow().getDecorView().dispatchApplyWindowInsets(cutout(80));
        assertEquals("{\"realWidth\":1080,\"realHeight\":2340,\"notchHeight\":80}", main.GetMobileConfig());
        // Reading the figures sends nothing to the engine, and neither does the first insets pass.
        assertTrue(UnityPlayer.messages.isEmpty());

        display.setRealWidth(2340);
        display.setRealHeight(1080);
        Configuration landscape = new Configuration(main.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Width and height in dp are swapped to match the real size swapped above.
        landscape.screenWidthDp = landscape.screenHeightDp;
        landscape.screenHeightDp = main.getResources().getConfiguration().screenWidthDp;
        TestEnv.main.configurationChange(landscape);
        // The configuration change keeps the same activity instance, so the figures refresh
        // without a restart.
        assertSame(main, TestEnv.main.get());
        main.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder().build());
        // Insets without a cutout send no RefreshAdapt.
        assertNull(TestEnv.engineMessage("RefreshAdapt"));
        main.getWindow().getDecorView().dispatchApplyWindowInsets(cutout(100));
        // The next cutout sends RefreshAdapt with the landscape size and the new notch.
        assertEquals("{\"realWidth\":2340,\"realHeight\":1080,\"notchHeight\":100}", TestEnv.engineMessage("RefreshAdapt"));
    }

    @Test
    public void gettersAndSwitches() {
        // The launcher stores the installed version (FirstActivity); AppLoader stores the ABI at app start.
        AppConfig.versionName = CommonUtils.getVersionName(main);
        // Both version getters return the installed version name set just above.
        assertEquals("1.0.0", main.getVersionCode());
        assertEquals("1.0.0", main.getCurAPKVersion());
        assertNotNull(AppConfig.appCpu);
        // The ABI getter returns AppConfig.appCpu.
        assertEquals(AppConfig.appCpu, main.getCurABI());
        assertEquals("com.AlviNex.ChuanQi", main.getApplicationName());
        assertEquals("com.AlviNex.ChuanQi", main.getDefaultPackageName());
        assertEquals(2, main.getCommonLibVersion());
        assertEquals(2, main.getGameVersion());
        assertEquals(AppConfig.serverConfigData, main.GetServerConfigData());

        // True only for methods MainActivity has: Share is reported missing just like an unknown
        // name.
        assertTrue(main.IsContainsMethod("GetMobileConfig"));
        assertTrue(main.IsContainsMethod("login"));
        assertFalse(main.IsContainsMethod("Share"));
        assertFalse(main.IsContainsMethod("NoSuchMethod"));

        // Selecting version 3 sends IsCompleteSwitch with an empty message.
        main.selectVersion(3);
        assertEquals("", TestEnv.engineMessage("IsCompleteSwitch"));
    }

    @Test
    public void restartSchedulesTheLauncherAndEndsTheProcess() {
        // Taken before the call, so the alarm's trigger time can be checked to be at least 10 ms
        // later.
        long before = System.currentTimeMillis();
        main.restartApplication(main.getPackageName());
        ScheduledAlarm alarm = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        assertTrue(alarm.triggerAtTime >= before + 10);
        // The alarm's PendingIntent relaunches FirstActivity with REBOOT set to "reboot", so the
        // launcher knows it is a restart.
        Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(FirstActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals("reboot", relaunch.getStringExtra("REBOOT"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // The killed record is cleared first, so the second check proves that killProcess kills on
        // its own.
        ShadowProcess.clearKilledProcesses();
        main.killProcess();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
