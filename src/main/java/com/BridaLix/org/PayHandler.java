package com.BridaLix.org;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tortevio.pay.operpay.ChannelUtil;

import org.json.JSONObject;

/**
 * GltPayUtil 的支付结果：result 1 为支付成功；兑换码请求为 101（paycode 为奖励的计费代码）或 -101
 */
public class PayHandler extends Handler {
	private BridaLix main;

	public PayHandler(BridaLix main) {
		this.main = main;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		int result = data.getInt("result");
		if (result == 101) {
			// 兑换码奖励计费代码对应价格的道具
			FeeInfo feeInfo = new FeeInfo();
			feeInfo.loadXmlFile(main, "feedata.xml");
			int price = feeInfo.getPriceByFeeCode(data.getString("paycode"));
			int[] prices = main.getArrayPrice();
			for (int i = 0; i < prices.length; i++) {
				if (prices[i] == price) {
					main.addCoin(i);
					return;
				}
			}
		} else if (result == -101) {
			main.showToast("兑换码无效或已被使用");
		} else if (result == 1) {
			main.addCoin(main.getType());
			try {
				int price = new JSONObject(data.getString("json")).getInt("price");
				main.recordBillSuccessEvent(price, ChannelUtil.LoadChannelID(main));
			} catch (Exception e) {
				e.printStackTrace();
			}
			main.setType(-1);
		} else {
			main.addCoin(-1);
			main.showToast(data.getString("msg"));
			main.setType(-1);
		}
	}
}
