package my.alvinex.common.update;

import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.AlviNex.ChuanQi.FirstActivity;
import com.AlviNex.ChuanQi.MainActivity;
import com.gamesdk.stub.UpdateServer;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import my.alvinex.common.config.AppPaths;
import my.alvinex.common.ui.UpdateViews;
import my.alvinex.common.update.manager.DownloadManager;
import my.alvinex.common.update.manager.locator.ManagerLocator;
import my.alvinex.common.utils.CommonUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import support.Launcher;
import support.TestEnv;

/** The forced APK update and the hot-update downloads, against the update server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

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

    /** A newer forceVersion downloads the APK and hands it to the installer; the receiver goes with the launcher. */
    @Test
    public void forceVersionDownloadsApkForInstaller() {
        UpdateServer.set("forceVersion", "2.0.0");
        ActivityController<FirstActivity> first = Launcher.open();
        Launcher.logoShown();
        Intent install = Launcher.nextStarted(20000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/download/game.apk"));
        File apk = new File(AppPaths.getDownloadDir(app), "game.apk");
        assertEquals(UpdateServer.size("game.apk"), apk.length());
        assertEquals(100, UpdateViews.getInstance().downProgressBar.getProgress());

        DownloadManager downloads = ManagerLocator.get(DownloadManager.class);
        assertNotNull(downloads.receiver);
        first.pause().stop().destroy();
        assertNull(downloads.receiver);
    }

    /**
     * Patch, source-APK unzip, so, assets and dex are fetched and put in place, MainActivity's
     * AssetUpdater check unzips the patch's assets, and a second start with the same config fetches only the
     * patch again: its dex could not be applied (Robolectric has no dex class loader), so it is not kept as done.
     */
    @Test
    public void hotUpdateDownloadsOnceThenNothing() {
        UpdateServer.set("patchVersion", "1.0.1");
        UpdateServer.set("skipSourceApk", false);
        UpdateServer.set("dexVersion", "1.0.1");
        UpdateServer.set("maxDexPatchSdk", 99);
        UpdateServer.set("dexNoticeMode", 0);
        assertTrue(Launcher.runToMain(30000));
        String storage = CommonUtils.getStoragePath(app);
        assertTrue(new File(AppPaths.getSoDir(app), "libgame.so").exists());
        assertTrue(new File(storage, "Data/version.txt").exists());
        assertEquals(UpdateServer.size("dex.apk"), new File(AppPaths.getDexPath(app, "1.0.1")).length());
        assertEquals(UpdateServer.size("patch.apk"), new File(AppPaths.getPatchApkPath(app)).length());
        assertEquals("1.0.0", app.getSharedPreferences("assets_downloader", 0).getString("sourceApkVersion", null));

        MainActivity main = TestEnv.startMain();
        assertEquals("-1", main.CheckAssestVersion());
        assertEquals(0, main.CheckAssestUnZiping());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(TestEnv.waitFor(() -> main.CheckAssestUnZiping() == 2, 10000));
        assertEquals("1", main.CheckAssestVersion());
        assertTrue(new File(storage, "Data/patch.txt").exists());

        shadowOf(app).clearNextStartedActivities();
        int before = UpdateServer.fetched().size();
        Launcher.restartProcess();
        assertTrue(Launcher.runToMain(20000));
        List<String> fetched = UpdateServer.fetched();
        String patch = UpdateServer.FILES + "patch.apk"; // its size, then the file
        assertEquals(Arrays.asList(UpdateServer.CONFIG_PATH, patch, patch), fetched.subList(before, fetched.size()));
    }

    /** A file missing on the server stops the flow on the error window with the server's code. */
    @Test
    public void missingFileShowsErrorWithItsCode() {
        UpdateServer.remove("so.zip");
        Launcher.open();
        Launcher.logoShown();
        UpdateViews v = UpdateViews.getInstance();
        assertTrue(TestEnv.waitFor(() -> v.errorTipWnd.getVisibility() == VISIBLE, 20000));
        assertEquals(String.format(CommonUtils.getString(app, "error_code"), 404), v.errorTipCode.getText().toString());
        assertEquals(CommonUtils.getString(app, "COMMON_NET_ERROR"), v.errorTipDesc.getText().toString());
        assertNull(Launcher.nextStarted(300));
    }
}
