package com.tortevio.pay.util;

import com.tortevio.pay.model.ObjectOfXmlOperPay;
import com.tortevio.pay.model.ObjectOfXmlUPPay;
import com.tortevio.pay.model.StructOfGetXmlInfo;
import com.tortevio.pay.model.StructOfXmlAliPay;
import com.tortevio.pay.model.StructOfXmlMsgPay;
import com.tortevio.pay.ui.GltPayActivity;
import com.tortevio.pay.ui.GltPayUtil;
import com.tortevio.pay.ui.TestActivity;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析支付服务器返回的XML
 */
public class XmlAnalyze {
	/**
	 * 注册时服务器返回的配置，如 &lt;config&gt;&lt;init_tip&gt;…&lt;/init_tip&gt;&lt;/config&gt;；
	 * init_tip 为各支付界面初始化时显示的提示
	 */
	public static void cfgXmlParser(Reader reader) throws Exception {
		String tip = toMap(reader).get("config/init_tip");
		GltPayUtil.initTip = tip;
		GltPayActivity.initTip = tip;
		TestActivity.initTip = tip;
	}

	/**
	 * 服务器为订单提供的支付方式：payinfo 下的 checknum、msgpay、operpay、alipay、uppay
	 */
	public static StructOfGetXmlInfo payXmlParser(Reader reader) throws Exception {
		Map<String, String> map = toMap(reader);
		StructOfGetXmlInfo info = new StructOfGetXmlInfo();
		info.setGltCheckNum(map.get("payinfo/checknum"));
		if (map.containsKey("payinfo/msgpay")) {
			StructOfXmlMsgPay msgPay = new StructOfXmlMsgPay();
			msgPay.setSpno(map.get("payinfo/msgpay/spno"));
			msgPay.setCmd(map.get("payinfo/msgpay/cmd"));
			msgPay.setPay_tip(map.get("payinfo/msgpay/pay_tip"));
			msgPay.setGet_result(map.get("payinfo/msgpay/get_result"));
			msgPay.setIs_tips(map.get("payinfo/msgpay/is_tips"));
			msgPay.setPrice(map.get("payinfo/msgpay/price"));
			info.setMsgPay(msgPay);
		}
		if (map.containsKey("payinfo/operpay")) {
			ObjectOfXmlOperPay operPay = new ObjectOfXmlOperPay();
			operPay.setOper(map.get("payinfo/operpay/oper"));
			operPay.setPaycode(map.get("payinfo/operpay/paycode"));
			operPay.setNum(map.get("payinfo/operpay/num"));
			operPay.setFee(map.get("payinfo/operpay/fee"));
			info.setOperPay(operPay);
		}
		if (map.containsKey("payinfo/alipay")) {
			info.setAliPay(new StructOfXmlAliPay());
		}
		if (map.containsKey("payinfo/uppay")) {
			info.setUpPay(new ObjectOfXmlUPPay());
		}
		return info;
	}

	/** 元素路径（如 payinfo/msgpay/spno）到其文字的表，空元素为 "" */
	private static Map<String, String> toMap(Reader reader) throws Exception {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(reader);
		Map<String, String> map = new HashMap<String, String>();
		List<String> path = new ArrayList<String>();
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type == XmlPullParser.START_TAG) {
				path.add(parser.getName());
				map.put(String.join("/", path), "");
			} else if (type == XmlPullParser.TEXT && !path.isEmpty()) {
				map.put(String.join("/", path), parser.getText().trim());
			} else if (type == XmlPullParser.END_TAG) {
				path.remove(path.size() - 1);
			}
		}
		return map;
	}
}
