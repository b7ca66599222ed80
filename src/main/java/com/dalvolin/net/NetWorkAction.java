/*
 * Each constant carries the path that XYHttpUtils.postAsync appends to a base URL.
 * XYResponseHandler passes the constant back to NetCallback.onSuccess, so a single callback can
 * tell which request a reply belongs to.
 */
package com.dalvolin.net;

/**
 * 支付服务器的请求动作，urlSuffix 接在服务器地址之后。
 */
public enum NetWorkAction {
    /** 支付配置（可用的支付方式、下单地址） */
    EVENT_GET_PAY_CONFIG("/pay/config"),
    /** 统计：打开支付页 */
    EVENT_PAY_PAGE("/pay/stat/page"),
    /** 统计：关闭支付页 */
    EVENT_PAY_PAGE_CLOSE("/pay/stat/close"),
    /** 统计：点击支付按钮 */
    EVENT_PAY_BUTTON("/pay/stat/button"),
    /** 微信WAP下单（威富通） */
    EVENT_WEIXING_PAY("/order/wx_wap"),
    /** 支付宝下单，服务器生成订单串 */
    EVENT_ALIPAY("/order/alipay"),
    /** 支付宝下单（备用通道），服务器生成订单串 */
    EVENT_ALIPAY_SUZ("/order/alipay_suz"),
    /** 微信下单（现在支付） */
    EVENT_WEIXINCURRENT_PAY("/order/wx_ipaynow"),
    /** 微信官方SDK下单 */
    EVENT_WEIXINOFFICIAL_PAY("/order/wx_official"),
    /** 微信下单（汇付宝） */
    EVENT_WEIXINHFB_PAY("/order/wx_heepay"),
    /** 支付宝下单（汇付宝） */
    EVENT_HFB_ALIPAY("/order/ali_heepay"),
    /** 支付宝快捷支付下单，订单串由客户端签名 */
    EVENT_ALIPAY_QUICK("/order/alipay_quick");

    /**
     * Every suffix starts with "/", so base URLs are expected without a trailing slash.
     */
    public final String urlSuffix;

    NetWorkAction(String urlSuffix) {
        this.urlSuffix = urlSuffix;
    }
}
