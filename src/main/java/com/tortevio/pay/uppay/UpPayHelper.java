package com.tortevio.pay.uppay;

import com.tortevio.pay.model.ObjectOfOrderInfo;
import com.tortevio.pay.net.NetworkManager;
import com.tortevio.pay.util.GltConstUtil;

public class UpPayHelper {
	/** 从支付服务器取得订单的银联支付数据；失败时为null */
	public static String GetPayXmlFromOrderInfo(ObjectOfOrderInfo orderInfo, NetworkManager http) {
		return http.post(GltConstUtil.SERVER_URL + "uppay", "orderId", orderInfo.getOrderId(), "goodsName",
				orderInfo.getGoodsName(), "goodsPrice", orderInfo.getGoodsPrice());
	}
}
