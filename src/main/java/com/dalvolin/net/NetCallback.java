package com.dalvolin.net;

/**
 * 支付请求的结果回调（与账号SDK的 ResultCallback 相同，动作类型为支付中心的 NetWorkAction）。
 */
public interface NetCallback<T> {
    public void onSuccess(NetWorkAction action, T result);
}
