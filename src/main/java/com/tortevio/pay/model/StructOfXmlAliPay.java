package com.tortevio.pay.model;

/**
 * 支付宝支付通道，服务器提供时不为null
 */
public class StructOfXmlAliPay {
}
