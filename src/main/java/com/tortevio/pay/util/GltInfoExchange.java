package com.tortevio.pay.util;

import com.tortevio.pay.model.ObjectOfOrderInfo;
import com.tortevio.pay.model.ObjectOfSimCardInfo;
import com.tortevio.pay.model.StructOfGetXmlInfo;

import java.math.BigDecimal;

/**
 * 把服务器的支付信息转换为本机SIM卡与订单可用的支付方式
 */
public class GltInfoExchange {
	/**
	 * 没有SIM卡时去掉短信与运营商支付，运营商支付的金额须与订单相符；
	 * 服务器应答没有验证码时为null
	 */
	public static StructOfGetXmlInfo xmlInfoExchange(StructOfGetXmlInfo netXmlInfo,
			ObjectOfSimCardInfo cardInfo, ObjectOfOrderInfo orderInfo) {
		if (netXmlInfo.getGltCheckNum() == null || netXmlInfo.getGltCheckNum().length() == 0) {
			return null;
		}
		StructOfGetXmlInfo payInfo = new StructOfGetXmlInfo();
		payInfo.setGltCheckNum(netXmlInfo.getGltCheckNum());
		payInfo.setAliPay(netXmlInfo.getAliPay());
		payInfo.setUpPay(netXmlInfo.getUpPay());
		if (cardInfo.getImsiNum().length() > 0) {
			payInfo.setMsgPay(netXmlInfo.getMsgPay());
			int fen = new BigDecimal(orderInfo.getGoodsPrice()).movePointRight(2).intValue();
			if (netXmlInfo.getOperPay() != null
					&& UtilText.StrToInt(netXmlInfo.getOperPay().getFee()) == fen) {
				payInfo.setOperPay(netXmlInfo.getOperPay());
			}
		}
		return payInfo;
	}

	/** 把每条短信的价格（整元）写入订单，如 "2.00" */
	public static ObjectOfOrderInfo FeeWayPriceChange(StructOfGetXmlInfo payInfo, ObjectOfOrderInfo orderInfo) {
		if (payInfo.getMsgPay() != null) {
			orderInfo.setSmsPrice(UtilText.StrToInt(payInfo.getMsgPay().getPrice()) + ".00");
		}
		return orderInfo;
	}
}
