package com.tortevio.pay.model;

/**
 * 银联支付通道，服务器提供时不为null
 */
public class ObjectOfXmlUPPay {
}
