package com.tortevio.pay.model;

import java.io.Serializable;

/**
 * 短信支付通道信息，随Intent传给SMSTimerService
 */
public class StructOfXmlMsgPay implements Serializable {
	private static final long serialVersionUID = 1L;
	private String spno; //短信接收号码
	private String cmd; //短信指令
	private String pay_tip; //支付提示
	private String get_result; //1 为弹出支付结果提示
	private String is_tips; //1 为支付前弹出提示
	private String price; //每条短信的价格，单位元

	public String getSpno() {
		return spno;
	}
	public void setSpno(String spno) {
		this.spno = spno;
	}
	public String getCmd() {
		return cmd;
	}
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	public String getPay_tip() {
		return pay_tip;
	}
	public void setPay_tip(String pay_tip) {
		this.pay_tip = pay_tip;
	}
	public String getGet_result() {
		return get_result;
	}
	public void setGet_result(String get_result) {
		this.get_result = get_result;
	}
	public String getIs_tips() {
		return is_tips;
	}
	public void setIs_tips(String is_tips) {
		this.is_tips = is_tips;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
}
