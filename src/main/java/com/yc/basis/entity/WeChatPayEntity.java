package com.yc.basis.entity;

/**
 * 微信支付订单
 */
public class WeChatPayEntity {
}
