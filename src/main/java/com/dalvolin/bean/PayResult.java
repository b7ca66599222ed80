package com.dalvolin.bean;

import com.ralvinex.bean.NetResponse;

/**
 * 支付服务器回复 {ret, msg, data}，与账号SDK的 NetResponse 相同。
 */
public class PayResult extends NetResponse {
}
