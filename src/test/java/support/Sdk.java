package support;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.AlviNex.ChuanQi.MainActivity;
import com.gamesdk.stub.AccountServer;
import com.ralvinex.utils.BaseAnchorImpl;
import com.ralvinex.utils.FloatView;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's MainActivity and the stack of SDK screens opened over it, driven as a user would: views are found by
 * their resource names, typed into and clicked; waits run the main looper until the app's replies have come.
 */
public final class Sdk {

    public static final String USER = "player01";
    public static final String PWD = "pass1234";

    public final Application app = RuntimeEnvironment.getApplication();
    public final MainActivity main;
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public Activity screen;
    /** Every screen this SDK run opened (balls of earlier tests' screens are not this run's). */
    private final List<Activity> opened = new ArrayList<>();

    private Sdk() {
        PreferenceUtils.setForbidFloatWinTipShow(app, true);
        main = TestEnv.startMain();
        stack.add(TestEnv.main);
        screen = main;
        opened.add(main);
    }

    /** A fresh SDK and account server, and MainActivity set up (which initialises the SDK). */
    public static Sdk start() {
        TestEnv.servers();
        TestEnv.resetSdk();
        return new Sdk();
    }

    /**
     * As {@link #start()} with USER registered (with this phone, "" for none) and logged in: the session the app's
     * own login leaves (uid and token saved, the login flag set), and the init config reply stored.
     */
    public static Sdk start(String phone) {
        TestEnv.servers();
        TestEnv.resetSdk();
        Application app = RuntimeEnvironment.getApplication();
        long uid = AccountServer.registerAccount(USER, PWD, phone, "");
        PreferenceUtils.setUid(app, String.valueOf(uid));
        PreferenceUtils.setToken(app, AccountServer.getAccount(USER).getToken());
        PreferenceUtils.setUserName(app, USER);
        PreferenceUtils.setAccountName(app, USER);
        BaseAnchorImpl.sIsLoginSuccess = true;
        Sdk s = new Sdk();
        // the init config reply (switches such as customer service) has been stored
        await(() -> "1".equals(PreferenceUtils.getKefuSwitch(app)));
        while (s.next() != null) {
            // what MainActivity started on its own (the permission request) is not the SDK's
        }
        return s;
    }

    /**
     * Opens the activity the app starts (waiting for it) over the current screen, which pauses (or, if it has
     * finished, goes); the new one becomes the current screen.
     */
    public Activity follow() {
        Intent[] started = new Intent[1];
        if (!await(() -> (started[0] = next()) != null)) {
            throw new AssertionError("no activity started");
        }
        if (screen.isFinishing()) {
            back();
        }
        stack.get(stack.size() - 1).pause();
        try {
            stack.add(Robolectric.buildActivity(Class.forName(started[0].getComponent().getClassName())
                    .asSubclass(Activity.class), started[0]).setup());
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
        settle();
        return screen;
    }

    /** The intent of the activity started last, or null. */
    public Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The engine's login() and its login screen, on its first page. */
    public Sdk openLogin(String firstView) {
        main.login();
        follow();
        shown(firstView);
        return this;
    }

    /** A fresh device sends an account login (select login type, account and password). */
    public Sdk submitLogin(String user, String pwd) {
        openLogin("mg_login_ll").click("mg_login_ll");
        return type("xy_reg_account_et", user).type("xy_reg_pwd_et", pwd).click("reg_next_tv");
    }

    /** {@link #submitLogin} through to the engine's OnLoginSuc; the engine messages are cleared after. */
    public Sdk loginAs(String user, String pwd) {
        submitLogin(user, pwd).engine("OnLoginSuc");
        UnityPlayer.messages.clear();
        return this;
    }

    /** The floating ball on screen, or null. */
    public FloatView ball() {
        settle();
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
        return find(screen.getWindow().getDecorView(), id);
    }

    public static View find(View root, String id) {
        return root.findViewById(ResourceUtils.getResourceId(root.getContext(), "id", id));
    }

    /** Waits until the view is on the screen. */
    public View shown(String id) {
        await(() -> view(id) != null && view(id).isShown());
        assertNotNull("not shown: " + id, view(id));
        return view(id);
    }

    /** Text of a text view on the screen. */
    public String text(String id) {
        return ((TextView) shown(id)).getText().toString();
    }

    public Sdk type(String id, String text) {
        ((TextView) shown(id)).setText(text);
        return this;
    }

    public Sdk click(String id) {
        shown(id).performClick();
        settle();
        return this;
    }

    /** A view of the dialog shown last. */
    public View inDialog(String id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return find(dialog.getWindow().getDecorView(), id);
    }

    public void clickInDialog(String id) {
        inDialog(id).performClick();
        settle();
    }

    /** Clicks the button with this label in the dialog shown last. */
    public Sdk dialog(String label) {
        for (String id : new String[] {"yes", "no"}) {
            TextView button = (TextView) inDialog(id);
            if (button.getVisibility() == View.VISIBLE && label.equals(button.getText().toString())) {
                button.performClick();
                settle();
                return this;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** The view of this name in the last toast that has one, or null. */
    public View inToast(String id) {
        View found = null;
        for (Toast t : shadowOf(app).getShownToasts()) {
            if (t.getView() != null && find(t.getView(), id) != null) {
                found = find(t.getView(), id);
            }
        }
        return found;
    }

    /** Waits until the engine got this message, which it returns (null if it never came). */
    public String engine(String method) {
        await(() -> TestEnv.engineMessage(method) != null);
        return TestEnv.engineMessage(method);
    }

    /** Lets the app's clock run on (delayed messages and timers). */
    public void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper a moment, for what a click or a screen change set going. */
    private static void settle() {
        TestEnv.waitFor(() -> false, 50);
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
