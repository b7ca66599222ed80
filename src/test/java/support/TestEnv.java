package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import com.AlviNex.ChuanQi.MainActivity;
import com.draritia.event.EventBus;
import com.gamesdk.stub.AccountServer;
import com.gamesdk.stub.UpdateServer;
import com.gamesdk.stub.PayServer;
import com.ralvinex.account.AccountManager;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.FloatWindowManager;
import com.ralvinex.utils.ForegroundMonitor;
import com.unity3d.player.UnityPlayer;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import my.alvinex.common.screenRecord.ScreenRecordService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the tests share: the stand-in servers and waiting on the main looper. */
public final class TestEnv {

    private TestEnv() {
    }

    /** Starts the stand-in servers (the host names point at this machine through stubs/hosts). */
    public static void servers() {
        AccountServer.start(AccountServer.DEFAULT_PORT);
        UpdateServer.start(UpdateServer.DEFAULT_PORT);
        PayServer.register();
    }

    /**
     * Back to a fresh SDK in this process: the account server emptied, no engine messages, and the SDK's
     * process-wide state (account list, event bus, foreground monitor, float ball, login flags) as at its first start.
     */
    public static void resetSdk() {
        AccountServer.reset();
        UnityPlayer.messages.clear();
        setStatic(AccountManager.class, "instance", null);
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(ForegroundMonitor.class, "instance", null);
        setStatic(FloatWindowManager.class, "floatView", null);
        AccountManager.skipLoginResult = false;
        BaseAnchorImpl.sIsLoginSuccess = false;
        BaseAnchorImpl.isApplicationFloat = true;
    }

    private static void setStatic(Class<?> cls, String name, Object value) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The last startMain's activity controller (lifecycle, configuration changes) and its bound service. */
    public static ActivityController<MainActivity> main;
    public static ScreenRecordService recordService;

    /**
     * Starts MainActivity as the engine's host, with ScreenRecordService's own binder handed to the
     * binding MainActivityBase makes (Robolectric runs no real service binding).
     */
    public static MainActivity startMain() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ScreenRecordService.class);
        recordService = Robolectric.setupService(ScreenRecordService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, ScreenRecordService.class), recordService.onBind(intent));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    /** Runs the main looper and waits, until the condition holds or the time is up. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The last message the app sent to the engine under this method name, or null. */
    public static String engineMessage(String method) {
        synchronized (UnityPlayer.messages) {
            for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
                String[] m = UnityPlayer.messages.get(i);
                if (m[1].equals(method)) {
                    return m[2];
                }
            }
        }
        return null;
    }
}
