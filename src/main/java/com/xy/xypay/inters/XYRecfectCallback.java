package com.xy.xypay.inters;

/**
 * 完善资料（实名/绑定手机）结果回调，由 SelectAutonymDialog 通知。
 */
public interface XYRecfectCallback {
    void onSuccess();

    void onFail();
}
