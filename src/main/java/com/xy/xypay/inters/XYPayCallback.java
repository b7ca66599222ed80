package com.xy.xypay.inters;

import com.xy.xypay.bean.PayArgsCheckResult;

/**
 * 支付回调：onStart 给出参数预校验结果，onPayFinished 给出支付状态（5000 成功，5001 失败，5002 取消）。
 */
public interface XYPayCallback {
    void onStart(PayArgsCheckResult payArgsCheckResult);

    void onPayFinished(int payStatus);
}
