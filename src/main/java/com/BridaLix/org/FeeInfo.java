package com.BridaLix.org;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 计费信息，读自assets中的计费表：
 * &lt;feedata appid="…" appkey="…" company="…" tel="…"&gt;&lt;fee price="分" code="计费代码"/&gt;…&lt;/feedata&gt;
 */
public class FeeInfo {
	private String mAppId = "";
	private String mAppKey = "";
	private String mCompany = "";
	private String mTel = "";
	private Map<Integer, String> mFeeCodes = new HashMap<Integer, String>();

	public void loadXmlFile(Context context, String fileName) {
		mFeeCodes.clear();
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(context.getAssets().open(fileName), "utf-8");
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				if ("feedata".equals(parser.getName())) {
					mAppId = parser.getAttributeValue(null, "appid");
					mAppKey = parser.getAttributeValue(null, "appkey");
					mCompany = parser.getAttributeValue(null, "company");
					mTel = parser.getAttributeValue(null, "tel");
				} else if ("fee".equals(parser.getName())) {
					mFeeCodes.put(Integer.valueOf(parser.getAttributeValue(null, "price")),
							parser.getAttributeValue(null, "code"));
				}
			}
		} catch (Exception e) {
			Log.e("FeeInfo", fileName + ":" + e);
		}
	}

	public String getmAppId() {
		return mAppId;
	}

	public String getmAppKey() {
		return mAppKey;
	}

	public String getmCompany() {
		return mCompany;
	}

	public String getmTel() {
		return mTel;
	}

	/** 价格（分）的计费代码，没有时为 "" */
	public String getFeeCodeByPrice(int price) {
		String code = mFeeCodes.get(price);
		return code == null ? "" : code;
	}

	/** 计费代码的价格（分），没有时为 -1 */
	public int getPriceByFeeCode(String code) {
		for (Map.Entry<Integer, String> fee : mFeeCodes.entrySet()) {
			if (fee.getValue().equals(code)) {
				return fee.getKey();
			}
		}
		return -1;
	}
}
