package com.tortevio.pay.model;

/**
 * 运营商支付通道：oper 1 移动，2 联通，3 电信
 */
public class ObjectOfXmlOperPay {
	private String oper;
	private String paycode;
	private String num;
	private String fee; //单位分

	public String getOper() {
		return oper;
	}
	public void setOper(String oper) {
		this.oper = oper;
	}
	public String getPaycode() {
		return paycode;
	}
	public void setPaycode(String paycode) {
		this.paycode = paycode;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getFee() {
		return fee;
	}
	public void setFee(String fee) {
		this.fee = fee;
	}
}
