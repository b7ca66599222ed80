/*
 * Mutable login outcome, filled through setters and handed to XYLoginCallback.onLogin; unset
 * fields stay 0, null and false. XYPaySDK.login builds one itself only for code 1000, setting code
 * and message and leaving openUid null.
 */
package com.xy.xypay.bean;

/**
 * 登录结果：1001 成功，1000 未配置APP_ID，1002 失败，1003 取消。
 */
public class LoginResult {
    private int code;
    private String message;
    private String openUid;
    private boolean bindPhone;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getOpenUid() {
        return openUid;
    }

    public void setOpenUid(String openUid) {
        this.openUid = openUid;
    }

    public boolean isBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(boolean bindPhone) {
        this.bindPhone = bindPhone;
    }
}
