package com.tortevio.pay.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class UtilText {
	/** 转换失败时为0 */
	public static int StrToInt(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 时间加6位随机数的订单号 */
	public static String getUniOrderId() {
		String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		return time + String.format("%06d", new Random().nextInt(1000000));
	}
}
