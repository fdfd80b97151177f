/*
 * Runs once when the process starts. It reads the phone's SIM info into a static field, and it
 * creates and configures the shared Purchase object only for the IMSI prefixes checked below.
 */
package com.app;

import android.app.Application;

import com.tortevio.pay.model.ObjectOfSimCardInfo;
import com.tortevio.pay.util.GltConstUtil;
import com.tortevio.pay.util.GltGetPhoneAndSimCardInfo;

import mm.purchasesdk.Purchase;

public class CustomApplication extends Application {
	/**
	 * Set up at start when the SIM is China Mobile's; TestActivity orders through it.
	 */
	public static Purchase purchase;	
	private static ObjectOfSimCardInfo objCardinfo;	
	
	@Override
	public void onCreate() {
		super.onCreate();
		objCardinfo = GltGetPhoneAndSimCardInfo.getPhAndSimInfo(this);
		String imsi = objCardinfo.getImsiNum();
		// Any other prefix leaves purchase null, so callers must check it. getImsiNum must return
		// a non-null value, or startsWith throws here.
		if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
			purchase = Purchase.getInstance();
			purchase.setAppInfo(GltConstUtil.MM_AppId, GltConstUtil.MM_AppKey);
		}
	}

}
