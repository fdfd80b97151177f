package com.tortevio.pay.alipay;

/**
 * 支付宝返回结果 resultStatus={…};memo={…};result={…}
 */
public class Result {
	private String resultStatus;

	public Result(String rs) {
		int start = rs.indexOf("resultStatus={") + "resultStatus={".length();
		resultStatus = rs.substring(start, rs.indexOf("}", start));
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
