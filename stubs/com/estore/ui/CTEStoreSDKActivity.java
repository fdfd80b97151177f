// Stand-in for the China Telecom eStore billing SDK screen: no network, no real billing.
// It reads the pay extras and finishes at once with resultCode 1 (not paid) unless a test
// calls setPaid(true), then resultCode 0 (paid).
package com.estore.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CTEStoreSDKActivity extends Activity {
	private static boolean paid = false;

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		Bundle extras = in == null ? null : in.getExtras();
		if (extras == null) {
			extras = new Bundle();
		}
		String appcode = extras.getString("appcode");
		String channelId = extras.getString("channelId");
		boolean horizontal = extras.getBoolean("ScreenHorizontal");
		String chargeName = extras.getString("chargeName");
		int priceType = extras.getInt("priceType");
		String price = extras.getString("price");
		String requestId = extras.getString("requestId");
		Intent result = new Intent();
		if (paid) {
			result.putExtra("resultCode", 0);
			result.putExtra("resultMsg", "支付成功");
		} else {
			result.putExtra("resultCode", 1);
			result.putExtra("resultMsg", "支付未完成");
		}
		setResult(Activity.RESULT_OK, result);
		finish();
	}
}
