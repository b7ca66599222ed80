package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.AlviNex.ChuanQi.MainActivity;
import com.gamesdk.stub.AccountServer;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.FloatView;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's MainActivity with an account logged in (the session the app's own login leaves: uid and
 * token saved, the login flag set) and the stack of SDK screens opened over it; views by resource name.
 */
public final class Sdk {

    public static final String USER = "player01";
    public static final String PWD = "pass1234";

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public Activity screen;
    /** Every screen this SDK run opened (balls of earlier tests' screens are not this run's). */
    private final List<Activity> opened = new ArrayList<>();

    /** A fresh SDK and server, USER registered (with this phone, "" for none) and logged in, MainActivity up. */
    public static Sdk start(String phone) {
        TestEnv.servers();
        TestEnv.resetSdk();
        Sdk s = new Sdk();
        long uid = AccountServer.registerAccount(USER, PWD, phone, "");
        PreferenceUtils.setUid(s.app, String.valueOf(uid));
        PreferenceUtils.setToken(s.app, AccountServer.getAccount(USER).getToken());
        PreferenceUtils.setUserName(s.app, USER);
        PreferenceUtils.setAccountName(s.app, USER);
        PreferenceUtils.setForbidFloatWinTipShow(s.app, true);
        BaseAnchorImpl.sIsLoginSuccess = true;
        TestEnv.startMain();
        s.stack.add(TestEnv.main);
        s.screen = s.main();
        s.opened.add(s.screen);
        // the init config reply (switches such as customer service) has been stored
        await(() -> "1".equals(PreferenceUtils.getKefuSwitch(s.app)));
        while (s.next() != null) {
            // what MainActivity started on its own (the permission request) is not the SDK's
        }
        return s;
    }

    public MainActivity main() {
        return (MainActivity) stack.get(0).get();
    }

    /** Opens the activity the app starts (waiting for it) over the current screen and makes it the current screen. */
    @SuppressWarnings("unchecked")
    public Activity follow() {
        Intent[] started = new Intent[1];
        if (!await(() -> (started[0] = next()) != null)) {
            throw new AssertionError("no activity started");
        }
        Intent intent = started[0];
        stack.get(stack.size() - 1).pause();
        try {
            stack.add(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName()), intent).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        screen = stack.get(stack.size() - 1).get();
        opened.add(screen);
        return screen;
    }

    /** The current screen has finished: the one under it comes back and it is destroyed. */
    public Activity back() {
        ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
        top.pause();
        stack.get(stack.size() - 1).resume();
        top.stop().destroy();
        screen = stack.get(stack.size() - 1).get();
        TestEnv.waitFor(() -> false, 50);
        return screen;
    }

    /** The intent of the activity started last, or null. */
    public Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The floating ball on screen, or null. */
    public FloatView ball() {
        TestEnv.waitFor(() -> false, 50);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v instanceof FloatView && v.isAttachedToWindow() && opened.contains(v.getContext())) {
                return (FloatView) v;
            }
        }
        return null;
    }

    /** Long-presses the ball, taps item i of its menu (1 gift, 2 forum, 3 account, 4 help) and opens the page. */
    public Activity menu(int item) {
        ball().getChildAt(0).performLongClick();
        ((ViewGroup) ball().getChildAt(0)).getChildAt(item).performClick();
        return follow();
    }

    public View view(String id) {
        return screen.findViewById(ResourceUtils.getResourceId(screen, "id", id));
    }

    public String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    public Sdk type(String id, String text) {
        ((TextView) view(id)).setText(text);
        return this;
    }

    public Sdk click(String id) {
        View v = view(id);
        if (v == null) {
            throw new AssertionError("no view " + id);
        }
        v.performClick();
        TestEnv.waitFor(() -> false, 50);
        return this;
    }

    /** Clicks the button with this label in the dialog shown last. */
    public Sdk dialog(String label) {
        for (String id : new String[] {"yes", "no"}) {
            TextView button = ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getResourceId(app, "id", id));
            if (button.getVisibility() == View.VISIBLE && label.equals(button.getText().toString())) {
                button.performClick();
                TestEnv.waitFor(() -> false, 50);
                return this;
            }
        }
        throw new AssertionError("no button " + label);
    }

    public static boolean await(java.util.function.BooleanSupplier condition) {
        return TestEnv.waitFor(condition, 10000);
    }

    /** Waits for this toast text and tells whether it came. */
    public static boolean toast(String text) {
        return await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for a request to this path and tells whether it came. */
    public static boolean request(String path) {
        return await(() -> AccountServer.getRequests().contains("POST " + path)
                || AccountServer.getRequests().contains("GET " + path));
    }
}
