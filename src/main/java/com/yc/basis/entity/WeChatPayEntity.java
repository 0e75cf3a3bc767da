package com.yc.basis.entity;

/**
 * 微信支付订单（PayReq 的字段）
 */
public class WeChatPayEntity {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
