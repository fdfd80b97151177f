package com.tortevio.pay.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import com.tortevio.pay.alipay.AliPayHelper;
import com.tortevio.pay.alipay.PartnerConfig;
import com.tortevio.pay.alipay.Result;
import com.tortevio.pay.alipay.Rsa;
import com.tortevio.pay.model.ObjectOfOrderInfo;
import com.tortevio.pay.model.ObjectOfSimCardInfo;
import com.tortevio.pay.model.ObjectOfXmlOperPay;
import com.tortevio.pay.model.StructOfGetXmlInfo;
import com.tortevio.pay.model.StructOfXmlAliPay;
import com.tortevio.pay.model.StructOfXmlMsgPay;
import com.tortevio.pay.operpay.ChannelUtil;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {
	private static ObjectOfOrderInfo order(String goodsPrice) {
		return GltServerInfoGet.getOrderInfo("appid=1&uid=1510&goodsName=coins&goodsPrice=" + goodsPrice,
				RuntimeEnvironment.getApplication());
	}

	private static ObjectOfSimCardInfo sim(String imsi) {
		ObjectOfSimCardInfo card = new ObjectOfSimCardInfo();
		card.setImsiNum(imsi);
		return card;
	}

	private static StructOfGetXmlInfo serverInfo(String checkNum, String operFee) {
		StructOfGetXmlInfo info = new StructOfGetXmlInfo();
		info.setGltCheckNum(checkNum);
		StructOfXmlMsgPay sms = new StructOfXmlMsgPay();
		sms.setPrice("1");
		info.setMsgPay(sms);
		ObjectOfXmlOperPay oper = new ObjectOfXmlOperPay();
		oper.setFee(operFee);
		info.setOperPay(oper);
		info.setAliPay(new StructOfXmlAliPay());
		return info;
	}

	@Test
	public void orderStringIsRead() {
		assertEquals("3.00", order("300").getGoodsPrice());
		assertEquals("0.10", order("10").getGoodsPrice());
		assertEquals("-0.01", order("-1").getGoodsPrice());
		ObjectOfOrderInfo reward = order("-1&requestType=rewards&phoneNO=2013%201001");
		assertEquals("2013 1001", reward.getPhoneNO());
		assertEquals("rewards", reward.getRequestType());
		assertTrue(reward.getOrderId(), reward.getOrderId().matches("\\d{20}"));
		assertNull(GltServerInfoGet.getOrderInfo("", RuntimeEnvironment.getApplication()));
		assertNull(order("abc"));
	}

	@Test
	public void payWaysFollowSimAndPrice() {
		ObjectOfOrderInfo order = order("300");
		StructOfGetXmlInfo withSim = GltInfoExchange.xmlInfoExchange(serverInfo("123456", "300"), sim("460001234567890"), order);
		assertNotNull(withSim.getMsgPay());
		assertNotNull(withSim.getOperPay());
		assertEquals("1.00", GltInfoExchange.FeeWayPriceChange(withSim, order).getSmsPrice());

		StructOfGetXmlInfo noSim = GltInfoExchange.xmlInfoExchange(serverInfo("123456", "300"), sim(""), order);
		assertNull(noSim.getMsgPay());
		assertNull(noSim.getOperPay());
		assertNotNull(noSim.getAliPay());

		assertNull(GltInfoExchange.xmlInfoExchange(serverInfo("123456", "600"), sim("460001234567890"), order).getOperPay());
		assertNull(GltInfoExchange.xmlInfoExchange(serverInfo(null, "300"), sim("460001234567890"), order));
	}

	@Test
	public void aliPayOrderSignatureVerifies() throws Exception {
		String info = AliPayHelper.getAliOrderInfo(order("300"));
		KeyFactory rsa = KeyFactory.getInstance("RSA");
		RSAPrivateCrtKey key = (RSAPrivateCrtKey) rsa.generatePrivate(
				new PKCS8EncodedKeySpec(Base64.decode(PartnerConfig.PRIVATE, Base64.DEFAULT)));
		Signature verifier = Signature.getInstance("SHA1withRSA");
		verifier.initVerify(rsa.generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())));
		verifier.update(info.getBytes("UTF-8"));
		assertTrue(verifier.verify(Base64.decode(Rsa.sign(info, PartnerConfig.PRIVATE), Base64.DEFAULT)));
	}

	@Test
	public void smallRules() {
		assertEquals("9000", new Result("resultStatus={9000};memo={};result={success=\"true\"}").getResultStatus());
		assertEquals(0, UtilText.StrToInt("3x"));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals("2200130001", ChannelUtil.LoadChannelID(activity));
	}
}
