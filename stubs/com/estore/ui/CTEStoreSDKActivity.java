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
		Bundle extras = getIntent().getExtras();
		Intent result = new Intent();
		result.putExtra("resultCode", paid ? 0 : 1);
		result.putExtra("resultMsg", extras.getString("chargeName") + " " + extras.getString("price") + "元："
				+ (paid ? "支付成功" : "支付未完成"));
		setResult(Activity.RESULT_OK, result);
		finish();
	}
}
