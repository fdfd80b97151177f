package com.tortevio.pay.ui;

import android.app.Dialog;
import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * 网页支付页面以 "Android" 调用：支付结束时 Android.close() 关闭对话框
 */
public class WebAppInterface {
	private Dialog dialog;

	public WebAppInterface(Context context, Dialog dialog) {
		this.dialog = dialog;
	}

	@JavascriptInterface
	public void close() {
		dialog.dismiss();
	}
}
