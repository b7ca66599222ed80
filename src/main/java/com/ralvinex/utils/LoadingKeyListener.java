/*
 * Consumes the back key for a loading dialog so that key cannot cancel it; other keys pass
 * through.
 */
package com.ralvinex.utils;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 加载框的按键监听：吃掉返回键，加载中不能关闭。
 */
public final class LoadingKeyListener implements DialogInterface.OnKeyListener {

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // There is no action check, so both the press and the release of back are consumed.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
