package com.tortevio.pay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * 调起银联支付控件；没有支付数据时向handler返回 "fail"
 */
public class GltUpPayInterface {
	public void gltPayInterface(Activity activity, String payXml, Handler handler) {
		if (payXml == null) {
			Message msg = handler.obtainMessage();
			msg.obj = "fail";
			handler.sendMessage(msg);
			return;
		}
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.unionpay.uppay");
		intent.putExtra("paydata", payXml);
		activity.startActivity(intent);
	}
}
