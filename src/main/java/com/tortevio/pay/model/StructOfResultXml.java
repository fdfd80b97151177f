package com.tortevio.pay.model;

/**
 * 短信支付结果
 */
public class StructOfResultXml {
}
