package support;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.AlviNex.ChuanQi.MainActivity;
import com.ralvinex.utils.PreferenceUtils;
import com.ralvinex.utils.ResourceUtils;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The game's MainActivity and the SDK screen it opened last, driven as a user would: views are found by their
 * resource names, typed into and clicked; waits run the main looper until the app's replies have come.
 */
public final class LoginScreen {

    public final MainActivity main;
    public Activity screen;
    public ActivityController<? extends Activity> controller;

    private LoginScreen(MainActivity main) {
        this.main = main;
    }

    /** A fresh SDK and account server, and MainActivity set up (which initialises the SDK). */
    public static LoginScreen start() {
        TestEnv.servers();
        TestEnv.resetSdk();
        PreferenceUtils.setForbidFloatWinTipShow(RuntimeEnvironment.getApplication(), true);
        return new LoginScreen(TestEnv.startMain());
    }

    /** Opens the activity the app started last, following its intent; it becomes the screen. */
    public Activity follow() {
        Intent intent = shadowOf(main.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        if (screen != null && screen.isFinishing()) {
            controller.pause().stop().destroy();
        }
        try {
            controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return screen = controller.get();
    }

    /** The engine's login() and its login screen, on its first page. */
    public LoginScreen openLogin(String firstView) {
        main.login();
        follow();
        shown(firstView);
        return this;
    }

    /** A fresh device sends an account login (select login type, account and password). */
    public LoginScreen submitLogin(String user, String pwd) {
        openLogin("mg_login_ll").click("mg_login_ll");
        return type("xy_reg_account_et", user).type("xy_reg_pwd_et", pwd).click("reg_next_tv");
    }

    /** {@link #submitLogin} through to the engine's OnLoginSuc; the engine messages are cleared after. */
    public LoginScreen loginAs(String user, String pwd) {
        submitLogin(user, pwd).engine("OnLoginSuc");
        UnityPlayer.messages.clear();
        return this;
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

    public LoginScreen type(String id, String text) {
        ((TextView) shown(id)).setText(text);
        return this;
    }

    public LoginScreen click(String id) {
        shown(id).performClick();
        idle(0);
        return this;
    }

    /** Text of a text view on the screen. */
    public String text(String id) {
        return ((TextView) shown(id)).getText().toString();
    }

    /** Waits until the engine got this message, which it returns (null if it never came). */
    public String engine(String method) {
        await(() -> TestEnv.engineMessage(method) != null);
        return TestEnv.engineMessage(method);
    }

    /** Waits until the latest toast says this and returns what it says. */
    public String toast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        return ShadowToast.getTextOfLatestToast();
    }

    /** The view of this name in the last toast that has one, or null. */
    public View inToast(String id) {
        View found = null;
        for (Toast t : shadowOf(main.getApplication()).getShownToasts()) {
            if (t.getView() != null && find(t.getView(), id) != null) {
                found = find(t.getView(), id);
            }
        }
        return found;
    }

    /** A view of the dialog shown last. */
    public View inDialog(String id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return find(dialog.getWindow().getDecorView(), id);
    }

    public void clickInDialog(String id) {
        inDialog(id).performClick();
        idle(0);
    }

    public boolean await(java.util.function.BooleanSupplier condition) {
        return TestEnv.waitFor(condition, 10000);
    }

    /** Lets the app's clock run on (delayed messages and timers). */
    public void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
