/*
 * Receives the LogoutResult; XYPaySDK.logout stores it in BaseAnchorImpl.logoutCallback.
 */
package com.xy.xypay.inters;

import com.xy.xypay.bean.LogoutResult;

/**
 * 退出对话框结果回调。
 */
public interface XYLogoutCallback {
    void onLogout(LogoutResult logoutResult);
}
