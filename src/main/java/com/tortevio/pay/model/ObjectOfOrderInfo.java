package com.tortevio.pay.model;

import java.math.BigDecimal;

/**
 * 订单信息，由调用方的订单串 appid=…&uid=…&channel=…&goodsName=…&goodsDesc=…&goodsPrice=… 读出
 */
public class ObjectOfOrderInfo {
	private String appid;
	private String uid;
	private String channel;
	private String goodsName;
	private String goodsDesc;
	private int goodsPrice; //商品价格，单位分
	private String requestType; //rewards 为兑换码请求
	private String phoneNO; //兑换码
	private String sn; //充值卡卡号
	private String password; //充值卡密码
	private String orderId;
	private String mchannel;
	private String paytype;
	private String smsPrice; //每条短信的价格，单位元
	private String payResult;
	private String payResultFlag;

	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getGoodsDesc() {
		return goodsDesc;
	}
	public void setGoodsDesc(String goodsDesc) {
		this.goodsDesc = goodsDesc;
	}
	/** 商品价格，单位元，两位小数，如 300 分为 "3.00" */
	public String getGoodsPrice() {
		return BigDecimal.valueOf(goodsPrice, 2).toString();
	}
	public void setGoodsPrice(int goodsPrice) {
		this.goodsPrice = goodsPrice;
	}
	public String getRequestType() {
		return requestType;
	}
	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}
	public String getPhoneNO() {
		return phoneNO;
	}
	public void setPhoneNO(String phoneNO) {
		this.phoneNO = phoneNO;
	}
	public String getSn() {
		return sn;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getMchannel() {
		return mchannel;
	}
	public void setMchannel(String mchannel) {
		this.mchannel = mchannel;
	}
	public String getPaytype() {
		return paytype;
	}
	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}
	public String getSmsPrice() {
		return smsPrice;
	}
	public void setSmsPrice(String smsPrice) {
		this.smsPrice = smsPrice;
	}
	public String getPayResult() {
		return payResult;
	}
	public void setPayResult(String payResult) {
		this.payResult = payResult;
	}
	public String getPayResultFlag() {
		return payResultFlag;
	}
	public void setPayResultFlag(String payResultFlag) {
		this.payResultFlag = payResultFlag;
	}
}
