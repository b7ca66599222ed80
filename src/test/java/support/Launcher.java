package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import com.AlviNex.ChuanQi.FirstActivity;
import com.AlviNex.ChuanQi.MYApplication;
import com.gamesdk.stub.UpdateServer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Map;
import my.alvinex.common.config.AppConfig;
import my.alvinex.common.config.RunState;
import my.alvinex.common.ui.UpdateViews;
import my.alvinex.common.update.AppLoader;
import my.alvinex.common.update.UpdateManager;
import my.alvinex.common.update.manager.locator.ManagerLocator;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The launcher as Android starts it (the manifest's launcher activity), and the reset of the update
 * flow's static state, which outlives a test within one Robolectric sandbox.
 */
public final class Launcher {

    private static Thread.UncaughtExceptionHandler jvmHandler;

    private Launcher() {
    }

    /** Before each test: default update config, a fresh update flow, the JVM's crash handler kept. */
    public static void reset() {
        jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
        UpdateServer.reset();
        TestEnv.servers();
        freshFlow();
    }

    /** After each test: the JVM-wide crash handler the launcher replaced is put back, the flow cleared for others. */
    public static void restore() {
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
        freshFlow();
    }

    /** A new process: the update flow's statics cleared and AppLoader run again (versions read back). */
    public static void restartProcess() {
        freshFlow();
        AppLoader.init(RuntimeEnvironment.getApplication(), MYApplication.class.getName());
    }

    private static void freshFlow() {
        try {
            for (Field f : AppConfig.class.getFields()) {
                if (f.getType() == boolean.class) {
                    f.setBoolean(null, false);
                }
            }
            AppConfig.loadState = null;
            RunState.errorCount = 0;
            UpdateManager.activity = null;
            UpdateManager.handler = null;
            setStatic(UpdateManager.class, "instance", null);
            setStatic(UpdateViews.class, "instance", null);
            Field managers = ManagerLocator.class.getDeclaredField("managers");
            managers.setAccessible(true);
            ((Map<?, ?>) managers.get(null)).clear();
            // FileProvider keeps the roots it first read (this test's storage dirs) for the process
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws ReflectiveOperationException {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        if (!Modifier.isStatic(f.getModifiers())) {
            throw new IllegalArgumentException(name);
        }
        f.set(null, value);
    }

    /** Opens the app's launcher activity from its launch intent, as the home screen does. */
    public static ActivityController<FirstActivity> open() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (!FirstActivity.class.getName().equals(launch.getComponent().getClassName())) {
            throw new IllegalStateException("launcher is " + launch.getComponent());
        }
        return Robolectric.buildActivity(FirstActivity.class, launch).setup();
    }

    /** Lets the logo's 4 seconds pass (DelayedHideRunnable starts the flow). */
    public static void logoShown() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /** Runs the flow until an activity is started (returned, not taken off the list) or the time is up (null). */
    public static Intent nextStarted(long millis) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        TestEnv.waitFor(() -> (next[0] = shadowOf(app).peekNextStartedActivity()) != null, millis);
        return next[0];
    }

    /** Opens the launcher, lets the logo pass and runs the flow until it started MainActivity; false if it didn't. */
    public static boolean runToMain(long millis) {
        Activity first = open().get();
        logoShown();
        Intent next = nextStarted(millis);
        return next != null && first.isFinishing()
                && "com.AlviNex.ChuanQi.MainActivity".equals(next.getComponent().getClassName());
    }
}
