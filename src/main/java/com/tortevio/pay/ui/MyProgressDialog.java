package com.tortevio.pay.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 支付过程中的等待框
 */
public class MyProgressDialog {
	public static Dialog show(Context context, boolean indeterminate, boolean cancelable) {
		return show(context, "正在加载...", indeterminate, cancelable);
	}

	public static Dialog show(Context context, String message, boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, null, message, indeterminate, cancelable);
	}

	public static void dismiss(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
