/*
 * Carries one payment order as public string fields that default to empty strings. The key
 * constants name the intent extras under which Huafubao forwards those fields to the billing
 * activity.
 */
package com.dallanex.huafubao.plugin.android;

import java.io.Serializable;

public class CP implements Serializable {

	public static final String MERID_STRING = "merId";
	public static final String GOODSID_STRING = "goodsId";
	public static final String ORDERID_STRING = "orderid";
	public static final String MERDATE_STRING = "merDate";
	public static final String AMOUNT_STRING = "amount";
	public static final String MERPRIV_STRING = "merPriv";
	public static final String EXPAND_STRING = "expand";
	
	public String merId = "";
	public String goodsId = "";
	public String orderId = "";
	public String merDate = "";
	public String amount = "";
	public String merPriv = "";
	public String expand = "";
	public String version = "1.0";
	public String sign = "";
	
	
	/**
	 * Concatenates the required fields between two literal "sign" markers. For example, merId
	 * "m1", goodsId "g1", orderId "o1", merDate "d" and amount "5" give "signm1g1o1d5sign".
	 */
	public void prepare() {
		this.sign = "sign" + merId + goodsId + orderId + merDate + amount + "sign";
	}

	/**
	 * Leaves out version and sign, and ends with a trailing ", ".
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("merId=").append(merId).append(", ")
		.append("goodsId=").append(goodsId).append(", ")
		.append("orderId=").append(orderId).append(", ")
		.append("merDate=").append(merDate).append(", ")
		.append("amount=").append(amount).append(", ")
		.append("merPriv=").append(merPriv).append(", ")
		.append("expand=").append(expand).append(", ");
		return sb.toString();
	}
	
	
	
	
}
