package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import com.AlviNex.ChuanQi.MainActivity;
import com.gamesdk.stub.AccountServer;
import com.unity3d.player.UnityPlayer;
import java.util.function.BooleanSupplier;
import my.alvinex.common.screenRecord.ScreenRecordService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: the stand-in servers and waiting on the main looper. */
public final class TestEnv {

    private TestEnv() {
    }

    /** Starts the stand-in servers (the host names point at this machine through stubs/hosts). */
    public static void servers() {
        AccountServer.start(AccountServer.DEFAULT_PORT);
    }

    /**
     * Starts MainActivity as the engine's host, with ScreenRecordService's own binder handed to the
     * binding MainActivityBase makes (Robolectric runs no real service binding).
     */
    public static MainActivity startMain() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ScreenRecordService.class);
        ScreenRecordService service = Robolectric.setupService(ScreenRecordService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, ScreenRecordService.class), service.onBind(intent));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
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
