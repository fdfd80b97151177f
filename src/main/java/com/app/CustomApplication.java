package com.app;

import android.app.Application;

import com.tortevio.pay.model.ObjectOfSimCardInfo;

import mm.purchasesdk.Purchase;

public class CustomApplication extends Application {
	/**
	 * Not assigned in this class; MMPayService keeps its own static Purchase.
	 */
	public static Purchase purchase;	
	private static ObjectOfSimCardInfo objCardinfo;	
	
	@Override
	public void onCreate() {
		super.onCreate();
	
	}

}
