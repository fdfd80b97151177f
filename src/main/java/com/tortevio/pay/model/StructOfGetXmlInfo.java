/*
 * Plain data holder for one set of returned parameters. It holds an operator channel, a list of
 * payment-way codes, a check string, and details for the SMS, Alipay and UnionPay channels. Each
 * setter stores the reference it is given and each getter returns it, with no copying or
 * validation.
 */
package com.tortevio.pay.model;

import java.util.List;

/**
 * 返回的参数数据集合
 */

public class StructOfGetXmlInfo {
	private ObjectOfXmlOperPay operPay; //运营商支付通道
	/**
	 * Holds Integer codes whose meaning is set by whoever fills the list. The list is null until
	 * setPayWayList is called.
	 */
	private List<Integer> payWayList; //支付方式集合
	private String gltCheckNum; //随机验证码
	private StructOfXmlMsgPay msgPay; //短信支付通道信息
	private StructOfXmlAliPay aliPay; //支付宝支付通道信息
	private ObjectOfXmlUPPay upPay; //银联通道信息
	
	public ObjectOfXmlOperPay getOperPay() {
		return operPay;
	}
	public void setOperPay(ObjectOfXmlOperPay operPay) {
		this.operPay = operPay;
	}
	public List<Integer> getPayWayList() {
		return payWayList;
	}
	/**
	 * Keeps the caller's list object itself, so later changes to that list show through
	 * getPayWayList.
	 */
	public void setPayWayList(List<Integer> payWayList) {
		this.payWayList = payWayList;
	}
	public String getGltCheckNum() {
		return gltCheckNum;
	}
	public void setGltCheckNum(String gltCheckNum) {
		this.gltCheckNum = gltCheckNum;
	}
	public StructOfXmlMsgPay getMsgPay() {
		return msgPay;
	}
	public void setMsgPay(StructOfXmlMsgPay msgPay) {
		this.msgPay = msgPay;
	}
	public StructOfXmlAliPay getAliPay() {
		return aliPay;
	}
	public void setAliPay(StructOfXmlAliPay aliPay) {
		this.aliPay = aliPay;
	}
	public ObjectOfXmlUPPay getUpPay() {
		return upPay;
	}
	public void setUpPay(ObjectOfXmlUPPay upPay) {
		this.upPay = upPay;
	}
	
}
