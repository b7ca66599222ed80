/*
 * Robolectric tests of the floating ball that the SDK shows over the game screen once the saved
 * session has logged in automatically. Before each test, logIn starts the SDK harness, clears the
 * static login flag, runs MainActivity's login, waits for the engine's OnLoginSuc message and
 * returns to the game screen. Each test then drives the ball through its own views (click, long
 * click, synthetic touches) and advances app time with s.idle. Activities the ball opens are
 * observed with s.next (intent only) or s.follow (the started activity, which becomes s.screen).
 */
package com.ralvinex.utils;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralvinex.service.FloatWindowService;
import com.ralvinex.ui.HelpActivity;
import com.ralvinex.ui.LoginActivity;
import com.ralvinex.ui.UserCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import support.Sdk;
import support.TestEnv;

/** The floating ball after a login through the app (the saved session's automatic login). */
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {

    /**
     * The SDK harness for the current test, rebuilt by logIn before every test; its main, screen
     * and stack fields reflect the activities shown so far.
     */
    Sdk s;

    @Before
    public void logIn() {
        s = Sdk.start("");
        // The flag is static, so it is cleared first; the login below must then run all the way to
        // OnLoginSuc instead of finding a success already recorded.
        BaseAnchorImpl.sIsLoginSuccess = false;
        s.main.login();
        // login opens LoginActivity; follow starts it so that its automatic login with the saved
        // session can run.
        assertEquals(LoginActivity.class, s.follow().getClass());
        assertTrue(Sdk.await(() -> TestEnv.engineMessage("OnLoginSuc") != null));
        // The login screen closes itself on success; back returns to the game screen, where the
        // ball is expected.
        assertTrue(s.screen.isFinishing());
        s.back();
    }

    /** A touch at screen x (y 400) that lands inside the view, as the window delivers it. */
    void touch(View v, int action, int x) {
        // Down time and event time are both now; the tests rely only on the coordinates.
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, 400, 0);
        // Moves the view-local point to (10, 10) so the touch lands inside the view while the raw
        // position stays at (x, 400); for x = 150 the offset is (-140, -390).
        e.offsetLocation(10 - x, 10 - 400);
        v.dispatchTouchEvent(e);
    }

    @Test
    public void shownOnTheGameScreenAfterLoginAndDimsWhenIdle() {
        FloatView ball = s.ball();
        assertNotNull(ball);
        assertSame(s.main, ball.getContext());
        assertEquals(255, ball.floatImage.getImageAlpha());
        // With no touch for 3100 ms, the image alpha drops from 255 to 80.
        s.idle(3100);
        assertEquals(80, ball.floatImage.getImageAlpha());
    }

    @Test
    public void hiddenInSdkScreensAndInTheBackground() {
        // A tap on the ball opens the user centre, and the ball is removed while that SDK screen
        // is in front.
        s.ball().floatImage.performClick();
        assertEquals(UserCenterActivity.class, s.follow().getClass());
        assertNull(s.ball());
        s.screen.finish();
        s.back();
        assertSame(s.main, s.ball().getContext());
        // Pausing the game activity, the bottom of the stack, removes the ball within 600 ms;
        // resuming brings it back with no idle time in between.
        s.stack.get(0).pause();
        s.idle(600);
        assertNull(s.ball());
        s.stack.get(0).resume();
        assertNotNull(s.ball());
    }

    @Test
    public void dragsAndDocksAtAnEdge() {
        FloatView ball = s.ball();
        int x = ball.windowParams.x;
        // A drag from raw x 150 to 5 moves the ball left, and releasing it docks it at the left
        // edge.
        touch(ball.floatImage, MotionEvent.ACTION_DOWN, 150);
        touch(ball.floatImage, MotionEvent.ACTION_MOVE, 5);
        touch(ball.floatImage, MotionEvent.ACTION_UP, 5);
        s.idle(300);
        assertEquals(x - 150, ball.windowParams.x);
        // Docked state -1 goes with rightDrawable, and no activity is started, because a drag does
        // not count as a tap.
        assertEquals(-1, ball.edgeState);
        assertSame(ball.rightDrawable, ball.floatImage.getDrawable());
        assertNull("a drag is not a tap", s.next());
        // A second drag back to the right, with no ACTION_UP, takes the ball out of the dock:
        // edgeState 0 and the normal drawable.
        touch(ball.floatImage, MotionEvent.ACTION_DOWN, 5);
        touch(ball.floatImage, MotionEvent.ACTION_MOVE, 160);
        s.idle(300);
        assertEquals(0, ball.edgeState);
        assertSame(ball.tfloatDrawable, ball.floatImage.getDrawable());
    }

    /** The window service's ball: shown while the app is in front, not behind another app, gone with the service. */
    @Test
    public void windowServiceBallFollowsTheAppAndEndsWithTheService() {
        // The service is only created here; startCommand further down starts its checks, after the
        // task and process lists are set.
        ServiceController<FloatWindowService> service = Robolectric.buildService(FloatWindowService.class, new Intent()).create();
        ActivityManager am = (ActivityManager) service.get().getSystemService(Context.ACTIVITY_SERVICE);
        // since Android 5.0 the task list holds only the app's own tasks, whatever is in front
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = s.main.getComponentName();
        // Both lists are set on the shadow ActivityManager that the service's own context returns,
        // so the service sees them.
        shadowOf(am).setTasks(Collections.singletonList(task));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = Process.myPid();
        // The only process entry has this process's pid; changing its importance below is what
        // moves the app between front and back.
        shadowOf(am).setProcesses(Collections.singletonList(process));
        // True while the window manager holds any view whose context is the service, that is, the
        // service's ball window.
        BooleanSupplier shown = () -> ((ShadowWindowManagerImpl) Shadow.extract(s.app.getSystemService(Context.WINDOW_SERVICE)))
                .getViews().stream().anyMatch(v -> v.getContext() == service.get());
        service.startCommand(0, 1);
        s.idle(1000);
        assertTrue(shown.getAsBoolean());
        // The task list still shows MainActivity on top, so the ball goes here only because of the
        // process importance.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        s.idle(1000);
        assertFalse("another app is in front", shown.getAsBoolean());
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        s.idle(1000);
        assertTrue(shown.getAsBoolean());
        // After destroy the service's view must have left the window manager.
        service.destroy();
        s.idle(1000);
        assertFalse("the service has ended", shown.getAsBoolean());
    }

    /** The menu's pages (gift, forum, account, help); the ball comes back after the help page. */
    @Test
    public void menuOpensItsPages() {
        FloatView ball = s.ball();
        // A long click opens the menu; children 1 to 4 of menuLayout are the page entries, and
        // child 0 closes the menu.
        ball.floatImage.performLongClick();
        assertTrue(ball.menuShowing);
        String[] pages = new String[4];
        for (int i = 1; i <= 4; i++) {
            ball.menuLayout.getChildAt(i).performClick();
            // next only takes the started intent without starting the activity, so the game screen
            // stays in front for the next click.
            android.content.Intent intent = s.next();
            // Short class name followed by the fragment-type extra, or -1 when the intent has
            // none, as for the help page.
            pages[i - 1] = intent.getComponent().getShortClassName() + intent.getIntExtra("account fragment type", -1);
        }
        // Entries 1, 2 and 3 open AccountDetailActivity with types 2, 1 and 0; entry 4 opens
        // HelpActivity with no type.
        assertArrayEquals(new String[] {"com.ralvinex.ui.AccountDetailActivity2", "com.ralvinex.ui.AccountDetailActivity1",
                "com.ralvinex.ui.AccountDetailActivity0", "com.ralvinex.ui.HelpActivity-1"}, pages);
        ball.menuLayout.getChildAt(0).performClick();
        assertFalse(ball.menuShowing);
        // the help page hides the ball, which is back as soon as the page closes
        ball.floatImage.performLongClick();
        ball.menuLayout.getChildAt(4).performClick();
        assertEquals(HelpActivity.class, s.follow().getClass());
        assertNull(s.ball());
        s.screen.finish();
        s.back();
        assertNotNull(s.ball());
    }
}
