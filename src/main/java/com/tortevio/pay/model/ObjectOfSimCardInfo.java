package com.tortevio.pay.model;

/**
 * 手机与SIM卡信息
 */
public class ObjectOfSimCardInfo {
	private String imsiNum = "";
	private String imeiNum = "";

	/** 没有SIM卡时为 "" */
	public String getImsiNum() {
		return imsiNum;
	}
	public void setImsiNum(String imsiNum) {
		this.imsiNum = imsiNum == null ? "" : imsiNum;
	}
	public String getImeiNum() {
		return imeiNum;
	}
	public void setImeiNum(String imeiNum) {
		this.imeiNum = imeiNum == null ? "" : imeiNum;
	}
}
