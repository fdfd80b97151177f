package com.tortevio.pay.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.tortevio.pay.model.ObjectOfOrderInfo;
import com.tortevio.pay.model.ObjectOfSimCardInfo;
import com.tortevio.pay.model.StructOfGetXmlInfo;
import com.tortevio.pay.net.NetworkManager;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 与支付服务器交换订单、支付方式、兑换码与礼包信息
 */
public class GltServerInfoGet {
	/**
	 * 读取订单串，goodsPrice 单位为分；订单串为空或价格不是数字时为null
	 */
	public static ObjectOfOrderInfo getOrderInfo(String strOrder, Context context) {
		if (strOrder == null) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : strOrder.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				map.put(pair.substring(0, i), Uri.decode(pair.substring(i + 1)));
			}
		}
		ObjectOfOrderInfo order = new ObjectOfOrderInfo();
		try {
			order.setGoodsPrice(Integer.parseInt(map.get("goodsPrice")));
		} catch (NumberFormatException e) {
			return null;
		}
		order.setAppid(map.get("appid"));
		order.setUid(map.get("uid"));
		order.setChannel(map.get("channel"));
		order.setGoodsName(map.get("goodsName"));
		order.setGoodsDesc(map.get("goodsDesc"));
		order.setRequestType(map.get("requestType"));
		order.setPhoneNO(map.get("phoneNO"));
		order.setSn(map.get("sn"));
		order.setPassword(map.get("password"));
		order.setOrderId(UtilText.getUniOrderId());
		return order;
	}

	/** 注册设备与用户，返回服务器的配置XML */
	public static String regu(Context context, String appid, String uid, String channel) {
		ObjectOfSimCardInfo card = GltGetPhoneAndSimCardInfo.getPhAndSimInfo(context);
		return new NetworkManager(context).post(GltConstUtil.SERVER_URL + "regu", "appid", appid, "uid", uid,
				"channel", channel, "imsi", card.getImsiNum(), "imei", card.getImeiNum());
	}

	/** 服务器为订单与SIM卡提供的支付方式；无网络或应答无法读取时为null */
	public static StructOfGetXmlInfo gltXmlServiceInfoGet(NetworkManager http, ObjectOfOrderInfo orderInfo,
			ObjectOfSimCardInfo cardInfo, String isDebug) {
		String xml = http.post(GltConstUtil.SERVER_URL + "payinfo", "appid", orderInfo.getAppid(), "uid",
				orderInfo.getUid(), "channel", orderInfo.getChannel(), "orderId", orderInfo.getOrderId(),
				"goodsName", orderInfo.getGoodsName(), "goodsPrice", orderInfo.getGoodsPrice(), "imsi",
				cardInfo.getImsiNum(), "isDebug", isDebug);
		try {
			return XmlAnalyze.payXmlParser(new StringReader(xml));
		} catch (Exception e) {
			Log.e("GltServerInfoGet", "payinfo:" + e);
			return null;
		}
	}

	/** 保存支付结果，payWay：1 移动，2 联通，3 电信，4 支付宝，6 充值卡 */
	public static boolean saveOrdersInfo(NetworkManager http, ObjectOfOrderInfo orderInfo, String payWay,
			String isDebug) {
		return "1".equals(http.post(GltConstUtil.SERVER_URL + "saveorder", "orderId", orderInfo.getOrderId(),
				"appid", orderInfo.getAppid(), "uid", orderInfo.getUid(), "channel", orderInfo.getChannel(),
				"mchannel", orderInfo.getMchannel(), "paytype", orderInfo.getPaytype(), "payWay", payWay,
				"goodsName", orderInfo.getGoodsName(), "goodsPrice", orderInfo.getGoodsPrice(), "payResult",
				orderInfo.getPayResult(), "payResultFlag", orderInfo.getPayResultFlag(), "isDebug", isDebug));
	}

	/** 保存短信订单 */
	public static boolean saveSmsOrdersInfo(NetworkManager http, ObjectOfOrderInfo orderInfo, String imsi,
			String spno, String cmd, String isDebug) {
		return "1".equals(http.post(GltConstUtil.SERVER_URL + "savesmsorder", "orderId", orderInfo.getOrderId(),
				"appid", orderInfo.getAppid(), "uid", orderInfo.getUid(), "goodsPrice", orderInfo.getGoodsPrice(),
				"smsPrice", orderInfo.getSmsPrice(), "imsi", imsi, "spno", spno, "cmd", cmd, "isDebug", isDebug));
	}

	/** 兑换码换取的计费代码；兑换码无效或已使用时为 "" */
	public static String getRewards(NetworkManager http, ObjectOfOrderInfo orderInfo, String isDebug) {
		return http.post(GltConstUtil.SERVER_URL + "rewards", "appid", orderInfo.getAppid(), "uid",
				orderInfo.getUid(), "cdkey", orderInfo.getPhoneNO(), "isDebug", isDebug);
	}

	/** 充值卡支付请求，返回服务器的应答 */
	public static String sendSzhPayRequest(NetworkManager http, ObjectOfOrderInfo orderInfo, String imsi,
			String isDebug) {
		String ret = http.post(GltConstUtil.SERVER_URL + "szhpay", "orderId", orderInfo.getOrderId(), "sn",
				orderInfo.getSn(), "password", orderInfo.getPassword(), "goodsPrice", orderInfo.getGoodsPrice(),
				"imsi", imsi, "isDebug", isDebug);
		return ret == null ? "" : ret;
	}

	/** 用户是否可领新手礼包，每个用户一次 */
	public static boolean gift(Context context, String appid, String uid, String channel) {
		return "1".equals(new NetworkManager(context).post(GltConstUtil.SERVER_URL + "gift", "appid", appid,
				"uid", uid, "channel", channel));
	}
}
