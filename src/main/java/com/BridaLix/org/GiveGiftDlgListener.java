package com.BridaLix.org;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import com.tortevio.pay.ui.GltPayUtil;

public class GiveGiftDlgListener implements DialogInterface.OnClickListener {
	private Activity context = null;
	
	public GiveGiftDlgListener(Activity activity) {
		context = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		BridaLix main = (BridaLix) context;
		// The type is set to 1 before gltPay is called, so getType() already returns 1 while the
		// order is in progress.
		main.setType(1);
		
		String excutFlag = "0";
		String isDebug = "0";
		// This order has a fixed goodsPrice of 10, unlike mytest, which appends the price it is
		// given.
		String strOrder = "appid=1&uid=1510&channel=101&goodsName=钻石&goodsDesc=description&goodsPrice=10";
		Log.v("com.PopPet.org", "strOrder=" + strOrder);
		GltPayUtil.getInstance(main).gltPay(main.getPayHandler(), excutFlag, strOrder, isDebug, "0");
	}
}
