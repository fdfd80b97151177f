package com.tortevio.pay.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.tortevio.pay.model.ObjectOfSimCardInfo;

public class GltGetPhoneAndSimCardInfo {
	public static ObjectOfSimCardInfo getPhAndSimInfo(Context context) {
		ObjectOfSimCardInfo info = new ObjectOfSimCardInfo();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			info.setImsiNum(tm.getSubscriberId());
			info.setImeiNum(tm.getDeviceId());
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return info;
	}
}
