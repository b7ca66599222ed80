/*
 * Receives a LoginResult; XYPaySDK.login calls it directly only for code 1000.
 */
package com.xy.xypay.inters;

import com.xy.xypay.bean.LoginResult;

/**
 * 登录结果回调。
 */
public interface XYLoginCallback {
    void onLogin(LoginResult loginResult);
}
