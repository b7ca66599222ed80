package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.gamesdk.stub.AccountServer;
import com.unity3d.player.UnityPlayer;
import java.util.function.BooleanSupplier;

/** What the tests share: the stand-in servers and waiting on the main looper. */
public final class TestEnv {

    private TestEnv() {
    }

    /** Starts the stand-in servers (the host names point at this machine through stubs/hosts). */
    public static void servers() {
        AccountServer.start(AccountServer.DEFAULT_PORT);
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
