/*
 * Base for launch Activities. onCreate finishes platform setup, then immediately calls the
 * subclass's EnterGame. onDestroy unregisters the UpdateManager download receiver before the
 * Activity is torn down.
 */
package my.alvinex.common;

import android.app.Activity;
import android.os.Bundle;

import my.alvinex.common.update.UpdateManager;

/**
 * 启动页基类，创建后直接进入 EnterGame，由子类加载界面并开始更新流程
 */
public abstract class FirstActivityBase extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EnterGame();
    }

    abstract public void EnterGame();

    @Override
    protected void onDestroy() {
        //启动页关闭时注销下载广播
        UpdateManager.unregisterDownloadReceiver();
        super.onDestroy();
    }
}
