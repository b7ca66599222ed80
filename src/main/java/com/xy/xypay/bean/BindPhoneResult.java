/*
 * Immutable result of a phone lookup: the constructor sets all three values, and they are only
 * read back. In XYPaySDK.getBindPhone, bindSuccess is true exactly when phone is non-empty, and
 * openUid comes from stored preferences.
 */
package com.xy.xypay.bean;

/**
 * 绑定手机结果。
 */
public class BindPhoneResult {
    private final String openUid;
    private final boolean bindSuccess;
    private final String phone;

    public BindPhoneResult(String openUid, boolean bindSuccess, String phone) {
        this.openUid = openUid;
        this.bindSuccess = bindSuccess;
        this.phone = phone;
    }

    public String getOpenUid() {
        return openUid;
    }

    public boolean isBindSuccess() {
        return bindSuccess;
    }

    public String getPhone() {
        return phone;
    }
}
