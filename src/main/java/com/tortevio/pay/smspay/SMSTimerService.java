package com.tortevio.pay.smspay;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.util.Log;

import com.tortevio.pay.model.StructOfXmlMsgPay;

/**
 * 发送 num 条短信支付指令到短信通道号码，然后停止
 */
public class SMSTimerService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int num = intent.getIntExtra("num", 0);
		StructOfXmlMsgPay msgPay = (StructOfXmlMsgPay) intent.getSerializableExtra("sms");
		for (int i = 0; i < num; i++) {
			SmsManager.getDefault().sendTextMessage(msgPay.getSpno(), null, msgPay.getCmd(), null, null);
			Log.v("SMSTimerService", "sms " + (i + 1) + "/" + num + " to " + msgPay.getSpno());
		}
		stopSelf();
		return START_NOT_STICKY;
	}
}
