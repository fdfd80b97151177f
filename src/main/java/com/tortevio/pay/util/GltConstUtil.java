package com.tortevio.pay.util;

/**
 * 常量：移动MM与联通计费参数（替换为申请到的值）及支付服务器地址
 */
public class GltConstUtil {
	public static final String MM_AppId = "YOUR_MM_APP_ID";
	public static final String MM_AppKey = "YOUR_MM_APP_KEY";

	public static final String Uni_AppId = "YOUR_UNICOM_APP_ID";
	public static final String Uni_CpCode = "YOUR_UNICOM_CP_CODE";
	public static final String Uni_CpId = "YOUR_UNICOM_CP_ID";
	public static final String Uni_Company = "YOUR_COMPANY";
	public static final String Uni_Phone = "YOUR_SERVICE_PHONE";
	public static final String Uni_AppName = "YOUR_APP_NAME";
	public static final String Uni_CustomCode = "YOUR_UNICOM_CUSTOM_CODE";

	/** 支付服务器 */
	public static final String SERVER_URL = "http://pay.payservice.example:9080/payorder/";
	public static final String Uni_Notify_Url = SERVER_URL + "uninotify";
}
