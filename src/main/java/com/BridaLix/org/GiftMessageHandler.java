package com.BridaLix.org;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * Message 1 opens the beginner offer with arg1 as its value; other codes are ignored. The activity
 * must be a BridaLix.
 */
public class GiftMessageHandler extends Handler {
	private Activity context = null;
	
	public GiftMessageHandler(Activity activity) {
		context = activity;
	}
	
	public void handleMessage(Message message) {
		BridaLix mainActivity = (BridaLix) context;
		switch (message.what) {
		case 1:
			mainActivity.beginnerOffer(message.arg1);
			break;
			
		default:
			break;
		}
	}
}
