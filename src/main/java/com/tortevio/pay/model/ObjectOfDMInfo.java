package com.tortevio.pay.model;

/**
 * 监控信息：已安装的支付组件、各支付方式的点击次数及新安装的组件
 */
public class ObjectOfDMInfo {
	private String installed_component;
	private int sms_click_num;
	private int alipay_click_num;
	private int upPay_click_num;
	private String new_install;

	public String getInstalled_component() {
		return installed_component;
	}
	public void setInstalled_component(String installed_component) {
		this.installed_component = installed_component;
	}
	public int getSms_click_num() {
		return sms_click_num;
	}
	public void setSms_click_num(int sms_click_num) {
		this.sms_click_num = sms_click_num;
	}
	public int getAlipay_click_num() {
		return alipay_click_num;
	}
	public void setAlipay_click_num(int alipay_click_num) {
		this.alipay_click_num = alipay_click_num;
	}
	public int getUpPay_click_num() {
		return upPay_click_num;
	}
	public void setUpPay_click_num(int upPay_click_num) {
		this.upPay_click_num = upPay_click_num;
	}
	public String getNew_install() {
		return new_install;
	}
	public void setNew_install(String new_install) {
		this.new_install = new_install;
	}
}
