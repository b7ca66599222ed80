package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import com.AlviNex.ChuanQi.MainActivity;
import java.lang.reflect.Method;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import support.Launcher;
import support.TestEnv;

/**
 * Plays the Unity engine's part. The app starts as Android starts it: HTApplication from the
 * manifest, the launcher activity, the update flow against the update server stand-in, then
 * MainActivity. Then the MainActivity methods named in -Dcalls are called in turn ("name" or
 * "name argument", separated by ';') and what each returns is printed. Every message the app sends
 * to the engine is printed by the engine stand-in as [Unity] object.method(message).
 *
 * mvn -q test -Dtest=EngineExample -Dsurefire.failIfNoSpecifiedTests=false -Dcalls="getCurABI;login"
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample {

    @Test
    public void run() throws Exception {
        Launcher.reset();
        try {
            System.out.println("[Engine] starting the app");
            if (!Launcher.runToMain(60000)) {
                throw new AssertionError("the launcher did not hand over to MainActivity");
            }
            MainActivity main = TestEnv.startMain();
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            System.out.println("[Engine] MainActivity is running");
            for (String call : System.getProperty("calls", "").split(";")) {
                call = call.trim();
                if (!call.isEmpty()) {
                    call(main, call);
                }
            }
        } finally {
            Launcher.restore();
        }
    }

    private static void call(MainActivity main, String call) throws Exception {
        int space = call.indexOf(' ');
        String name = space < 0 ? call : call.substring(0, space);
        String arg = space < 0 ? null : call.substring(space + 1).trim();
        Method method = find(name, arg != null);
        System.out.println("[Engine] calls " + call);
        Object result;
        if (method.getParameterCount() == 0) {
            result = method.invoke(main);
        } else {
            Class<?> type = method.getParameterTypes()[0];
            result = method.invoke(main, type == int.class ? Integer.valueOf(arg) : type == View.class ? null : arg);
        }
        if (method.getReturnType() != void.class) {
            System.out.println("[Engine]   returned " + result);
        }
        // let the app answer: run the main looper for two seconds of app time
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        Intent opened;
        while ((opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("[Engine]   the app opened " + (opened.getComponent() != null
                    ? opened.getComponent().getShortClassName() : opened.toString()));
        }
    }

    /** The public method of that name: with one parameter when an argument is given, else none (or a View, as onClick). */
    private static Method find(String name, boolean withArg) {
        Method viewForm = null;
        for (Method m : MainActivity.class.getMethods()) {
            if (!m.getName().equals(name)) {
                continue;
            }
            if (m.getParameterCount() == (withArg ? 1 : 0)
                    && (!withArg || m.getParameterTypes()[0] != View.class)) {
                return m;
            }
            if (!withArg && m.getParameterCount() == 1 && m.getParameterTypes()[0] == View.class) {
                viewForm = m;
            }
        }
        if (viewForm != null) {
            return viewForm;
        }
        throw new IllegalArgumentException("MainActivity has no public method " + name + (withArg ? "(arg)" : "()"));
    }
}
