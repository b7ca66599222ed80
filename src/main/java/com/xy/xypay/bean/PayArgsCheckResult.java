/*
 * Immutable code produced by XYPaySDK.checkPayArgs and passed to XYPayCallback.onStart before any
 * payment page opens.
 */
package com.xy.xypay.bean;

/**
 * 支付参数预校验结果：0 通过，1000-1012 各项参数错误，8888 未调用 init。
 */
public class PayArgsCheckResult {
    private final int code;

    public PayArgsCheckResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
