/*
 * Robolectric tests of the engine call StartOrStopScreenRecord. When not recording, the call
 * starts the system screen-capture request for a result; the test answers it with receiveResult,
 * granting with a token whose projection is a proxy that logs the calls made on it. The engine is
 * told the outcome through IsCanScreenRecord: "1" when capture is allowed, "2" on refusal or a
 * failed start. While recording, the next call stops it instead of making a request. Leaving the
 * app and destroying the activity also stop it. The recording service is observed through
 * TestEnv.recordService.
 */
package my.alvinex.common.screenRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import com.AlviNex.ChuanQi.MainActivity;
import com.unity3d.player.UnityPlayer;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import my.alvinex.common.MainActivityBase;
import my.alvinex.common.utils.CommonUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import support.TestEnv;

/** Engine StartOrStopScreenRecord: capture permission, start through the bound service, stop, errors. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordTest {

    /**
     * The activity under test, started afresh for every test.
     */
    private MainActivity main;
    /** Calls the app makes on the granted projection (the system side of the capture). */
    private final List<String> projectionCalls = new ArrayList<>();

    @Before
    public void setUp() {
        UnityPlayer.messages.clear();
        main = TestEnv.startMain();
        // Clearing activities started so far means toggle() sees only the request that its own
        // call made.
        shadowOf(main).clearNextStartedActivities();
        // 100000 free and available blocks let the storage-space check pass;
        // recordingErrorsReachTheListener lowers them to 10 to make it fail.
        ShadowStatFs.registerStats(CommonUtils.getStoragePath(main), 100000, 100000, 100000);
    }

    /** The engine's call; returns the screen-capture request it made. */
    private IntentForResult toggle() {
        main.StartOrStopScreenRecord();
        // Null when the call made no request, which is what stopping a recording looks like.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** What the system's capture dialog returns when the user allows: a projection token. */
    private Intent granted() {
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    projectionCalls.add(method.getName());
                    Class<?> type = method.getReturnType();
                    // A proxy has to return a value of the right primitive type, so booleans
                    // answer true and ints 0; asBinder returns the token, and every other method
                    // returns null.
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? (Object) 0
                            : method.getName().equals("asBinder") ? token : null;
                });
        // Attaching the proxy as the local interface makes the framework turn the token back into
        // this proxy instead of a remote stub.
        token.attachInterface(projection, "android.media.projection.IMediaProjection");
        // The token goes under the extra key from which the framework's getMediaProjection reads
        // the granted projection.
        return new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
    }

    private void startRecording() {
        IntentForResult request = toggle();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, granted());
        // A test that needs a running recording fails here if the start did not succeed.
        assertTrue(TestEnv.recordService.isRunning());
    }

    @Test
    public void permissionStartsRecordingAndTheNextCallStopsIt() {
        IntentForResult request = toggle();
        // The user-leaving hint arrives while the dialog is up, yet recording must still start
        // once the grant arrives.
        TestEnv.main.userLeaving(); // Android's hint as the capture dialog comes up
        MediaProjectionManager manager = (MediaProjectionManager) main.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        assertEquals(MainActivityBase.RECORD_REQUEST_CODE, request.requestCode);
        assertEquals(manager.createScreenCaptureIntent().getComponent(), request.intent.getComponent());

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, granted());
        assertEquals("1", TestEnv.engineMessage("IsCanScreenRecord"));
        assertTrue(TestEnv.recordService.isRunning());
        // So far the app has called only start on the projection.
        assertEquals("[start]", projectionCalls.toString());
        assertNotNull(shadowOf(TestEnv.recordService).getLastForegroundNotification());

        // While recording, the call starts no request and stops instead.
        assertNull(toggle());
        assertFalse(TestEnv.recordService.isRunning());
        assertTrue(projectionCalls.contains("stop"));
        // Stopping sends nothing to the engine: the only message is the "1" sent at start.
        assertEquals(1, UnityPlayer.messages.size());
    }

    @Test
    public void refusalSends2AndTheNextCallAsksAgain() {
        IntentForResult request = toggle();
        // A cancelled dialog comes back with no data.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("2", TestEnv.engineMessage("IsCanScreenRecord"));
        assertEquals("拒绝录屏", ShadowToast.getTextOfLatestToast());
        assertFalse(TestEnv.recordService.isRunning());
        // A refusal leaves nothing pending, so the next call asks again.
        assertNotNull(toggle());
    }

    @Test
    public void leavingTheAppStopsRecording() {
        startRecording();
        TestEnv.main.userLeaving();
        assertFalse(TestEnv.recordService.isRunning());
        assertTrue(projectionCalls.contains("stop"));
        assertNotNull(toggle()); // back in the game, the next call asks to record again
    }

    @Test
    public void destroyStopsRecordingAndUnbinds() {
        startRecording();
        TestEnv.main.pause().stop().destroy();
        assertFalse(TestEnv.recordService.isRunning());
        // Destroying the activity releases its connection to the recording service exactly once.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    /** A capture that can't start (no projection handed over, or no storage space) reaches the listener: "2". */
    @Test
    public void recordingErrorsReachTheListener() {
        // RESULT_OK but no projection in the data: "1" is sent first, then "2" when the capture
        // cannot start.
        shadowOf(main).receiveResult(toggle().intent, Activity.RESULT_OK, new Intent());
        assertEquals("[IsCanScreenRecord, 1][IsCanScreenRecord, 2]", messages());
        assertEquals(CommonUtils.getString(main, "can_not_record_tip"), ShadowToast.getTextOfLatestToast());
        assertFalse(TestEnv.recordService.isRunning());

        UnityPlayer.messages.clear();
        // With only 10 available blocks the space check fails.
        ShadowStatFs.registerStats(CommonUtils.getStoragePath(main), 100000, 10, 10);
        shadowOf(main).receiveResult(toggle().intent, Activity.RESULT_OK, granted());
        assertEquals("[IsCanScreenRecord, 1][IsCanScreenRecord, 2]", messages());
        assertEquals(CommonUtils.getString(main, "record_space_tip"), ShadowToast.getTextOfLatestToast());
        // The space check happens before the projection is used, so no call reaches it.
        assertTrue(projectionCalls.isEmpty());
    }

    private static String messages() {
        StringBuilder b = new StringBuilder();
        for (String[] m : UnityPlayer.messages) {
            // Each entry is written as its method name and message, the second and third elements
            // of the array.
            b.append('[').append(m[1]).append(", ").append(m[2]).append(']');
        }
        return b.toString();
    }
}
