package com.ralvinex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.dalvolin.utils.DalvoLinAnchor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.Sdk;

/** MainActivity's start initialises the SDK: contexts, handler, foreground monitor and the init config reply. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

    @Test
    public void initFromMainActivity() {
        Sdk s = Sdk.start();
        Context app = s.main.getApplicationContext();
        assertSame(app, BaseAnchorImpl.sAppContext);
        assertSame(app, DalvoLinAnchor.sAppContext);
        assertSame(s.main.handler, BaseAnchorImpl.mHandler);
        assertSame(s.main, ForegroundMonitor.resumedActivity);
        Sdk.await(() -> "1".equals(PreferenceUtils.getKefuSwitch(app)));
        assertEquals("1", PreferenceUtils.getDownloadApp(app));
        assertEquals("http://api.game-sdk.example/download/gamebox.apk", PreferenceUtils.getDownloadUrl(app));
        assertFalse(PreferenceUtils.isEncry(app)); // "encrypt":1 turns signing off
    }
}
