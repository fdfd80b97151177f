package com.tortevio.pay.ui;

import android.app.Dialog;
import android.content.Context;

/**
 * 网页支付的对话框
 */
public class ViewDialog extends Dialog {
	public ViewDialog(Context context) {
		super(context);
	}
}
