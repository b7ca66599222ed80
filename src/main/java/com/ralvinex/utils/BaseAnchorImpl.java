/*
 * Holds process-wide static state that the SDK's screens and helpers read and write directly, with
 * no synchronization around any field.
 */
package com.ralvinex.utils;

import android.content.Context;
import android.os.Handler;

import com.xy.xypay.inters.XYBindPhoneCallback;
import com.xy.xypay.inters.XYLoginCallback;
import com.xy.xypay.inters.XYLogoutCallback;
import com.xy.xypay.inters.XYRecfectCallback;

/**
 * 账号SDK的全局状态，由 XYPaySDK.init 填写，各页面读取。
 */
public class BaseAnchorImpl {

    /** 应用上下文（XYPaySDK.init 写入） */
    public static Context sAppContext;

    /** 游戏的消息处理：what=1 退出/切换账号，what=3 新注册（obj 为 uid） */
    public static Handler mHandler;

    /** 当前是否已登录：登录成功时置 true，注销/切换账号时置 false */
    public static boolean sIsLoginSuccess = false;

    /**
     * Read by FloatActionUtils.notifyResult; while it is null, login results are dropped.
     */
    public static XYLoginCallback loginCallback;

    /**
     * LogoutActivity.notifyLogout checks it for null before calling it.
     */
    public static XYLogoutCallback logoutCallback;

    public static XYBindPhoneCallback bindPhoneCallback;

    public static XYRecfectCallback xyRecfectCallback;

    /** 是否显示悬浮球：默认显示，用户在用户中心选择隐藏后为 false（整个进程内有效） */
    public static boolean isApplicationFloat = true;

    public BaseAnchorImpl() {
    }
}
