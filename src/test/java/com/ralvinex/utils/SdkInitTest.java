package com.ralvinex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dalvolin.utils.DalvoLinAnchor;
import com.ralvinex.account.AccountManager;
import com.ralvinex.bean.NetResponse;
import com.ralvinex.net.NetWorkAction;
import com.ralvinex.net.ResultCallback;

import java.lang.reflect.Constructor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Sdk;

/** MainActivity's start initialises the SDK: contexts, handler, foreground monitor and the init config reply. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

    @Test
    public void initFromMainActivity() throws Exception {
        // as on current Android, an app may not read the device ID
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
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
        // the init's device ID falls back to the MAC or a made one
        assertFalse(PreferenceUtils.getIMEI(app).isEmpty());

        // a reply with a JSON null for an optional switch still stores the switches after it
        Constructor<?> init = Class.forName("com.ralvinex.account.InitConfigCallback")
                .getDeclaredConstructor(AccountManager.class, Context.class);
        init.setAccessible(true);
        NetResponse reply = new NetResponse();
        reply.setRet(0);
        reply.setData(new JSONObject("{\"encrypt\":1,\"float\":1,\"red_dot\":null,\"kefu\":\"2\"}"));
        ((ResultCallback) init.newInstance(AccountManager.getInstance(), app)).onSuccess(NetWorkAction.EVENT_INIT_CONFIG, reply);
        assertEquals("2", PreferenceUtils.getKefuSwitch(app));
    }
}
