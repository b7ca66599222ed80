/*
 * Unity host Activity that forwards SDK results to the engine. sendCallback passes the line to
 * Logger.log, then calls UnitySendMessage on the engine object SDKCallback, using the given name
 * as the method and data as its argument. sendLogoutCallback fixes the name to OnLogoutSuc. init
 * adds the keep-screen-on window flag.
 */
package my.alvinex.common.base;

import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import my.alvinex.common.utils.Logger;

/**
 * 引擎宿主 Activity：回调通过 UnitySendMessage 发给引擎中的回调对象
 */
public class SystemMethod extends UnityPlayerActivity {

    /** 引擎中接收回调的对象名 */
    public static final String CALLBACK_OBJECT = "SDKCallback";
    /** 注销回调 */
    public static final String CALLBACK_LOGOUT = "OnLogoutSuc";

    /** 引擎界面常亮 */
    public void init() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Logger.log("SystemMethod init " + getClass().getName());
    }

    public void sendCallback(String name, String data) {
        Logger.log("sendCallback " + name + " " + data);
        UnityPlayer.UnitySendMessage(CALLBACK_OBJECT, name, data);
    }

    public void sendLogoutCallback(String data) {
        sendCallback(CALLBACK_LOGOUT, data);
    }
}
