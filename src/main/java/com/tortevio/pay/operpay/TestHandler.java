package com.tortevio.pay.operpay;

import android.content.Context;

/**
 * GltPayUtil 使用的移动MM初始化结果处理，同 IAPHandler
 */
public class TestHandler extends IAPHandler {
	public TestHandler(Context context) {
		super(context);
	}
}
