package com.tortevio.pay.alipay;

import com.tortevio.pay.model.ObjectOfOrderInfo;
import com.tortevio.pay.util.GltConstUtil;

import java.net.URLEncoder;

public class AliPayHelper {
	/** 待签名的订单信息 */
	public static String getAliOrderInfo(ObjectOfOrderInfo orderInfo) throws Exception {
		return "partner=\"" + PartnerConfig.PARTNER + "\"&seller=\"" + PartnerConfig.SELLER
				+ "\"&out_trade_no=\"" + orderInfo.getOrderId() + "\"&subject=\"" + orderInfo.getGoodsName()
				+ "\"&body=\"" + orderInfo.getGoodsDesc() + "\"&total_fee=\"" + orderInfo.getGoodsPrice()
				+ "\"&notify_url=\"" + URLEncoder.encode(GltConstUtil.SERVER_URL + "alinotify", "UTF-8") + "\"";
	}

	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/** partner 与 seller 都不为空 */
	public static boolean checkParnerInfo() {
		return PartnerConfig.PARTNER.length() > 0 && PartnerConfig.SELLER.length() > 0;
	}
}
