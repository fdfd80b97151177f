// Stand-in for the China Unicom billing SDK (dcLoader): no network, no real billing. pay()
// reports flag 2 (not paid) unless a test calls setPaid(true), then flag 1 (paid). Results
// are posted to the main looper.
package com.unicom.dcLoader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Utils {
	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag, int flag2, String error);
	}

	public enum VacMode {
		single
	}

	private static Utils instance;
	private static boolean paid = false;

	public static synchronized Utils getInstances() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public void init(Context context, String appId, String cpCode, String cpId,
			String company, String phone, String appName,
			UnipayPayResultListener listener) {
	}

	public void initSDK(Context context, int type) {
	}

	public void setBaseInfo(Context context, boolean a, boolean b, String url) {
	}

	public void pay(Context context, final String paycode, String vacCode,
			String goodsName, String price, String orderId, String customCode,
			VacMode mode, final UnipayPayResultListener listener) {
		final boolean ok = paid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (ok) {
					listener.PayResult(paycode, 1, 0, "");
				} else {
					listener.PayResult(paycode, 2, 1, "支付未完成");
				}
			}
		});
	}
}
