/*
 * Tests GltPayUtil, which takes pay requests from a plain host activity and reports each outcome
 * as a Message to a handler. pay() sets the SIM, gets the instance, calls init with app, user and
 * channel ids, then calls gltPay with the test's main-looper handler. Each message's data Bundle
 * is queued in results and taken oldest first by result(). The request time is reset before each
 * test and before every repeated pay, and tearDown clears the static paid flags of Purchase and
 * AliPay.
 */
package com.tortevio.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.tortevio.pay.R;
import com.tortevio.pay.smspay.SMSTimerService;

import java.util.ArrayList;
import java.util.List;

import mm.purchasesdk.Purchase;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class GltPayUtilTest {
	private static final String CM = "460001234567890";
	/**
	 * The description is URL-encoded in the query string; price 300 is in fen.
	 */
	private static final String ORDER = "appid=1&uid=1510&channel=101&goodsName=coins&goodsDesc=100%20coins&goodsPrice=300";
	private final List<Bundle> results = new ArrayList<>();
	/**
	 * Keeps the Bundle of every message in arrival order for result().
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			results.add(msg.getData());
		}
	};
	private StubServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		Wait.resetRequestTime(GltPayUtil.class);
		server = StubServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		Purchase.setPaid(false);
		AliPay.setPaid(false);
		server.stop();
	}

	private GltPayUtil pay(String imsi, String order, String paytype) {
		Wait.sim(imsi);
		GltPayUtil util = GltPayUtil.getInstance(activity);
		util.init("1", "1510", "101");
		util.gltPay(handler, "0", order, "0", paytype);
		return util;
	}

	private Bundle result() throws Exception {
		Wait.until(() -> !results.isEmpty());
		// Removes the oldest result, so calls in a row read results in the order they came.
		return results.remove(0);
	}

	@Test
	public void initRegistersAndKeepsTheTip() throws Exception {
		Wait.sim(CM);
		// Cleared first, so the wait proves that this init set the tip.
		GltPayUtil.initTip = null;
		GltPayUtil.getInstance(activity).init("1", "1510", "101");
		Wait.until(() -> "用户1510，正在初始化支付界面...".equals(GltPayUtil.initTip));
		assertTrue(server.users.containsKey("1510"));
	}

	@Test
	public void smsPaySendsTheCommandAndReportsSuccess() throws Exception {
		pay(CM, ORDER, "0");
		Dialog sms = Wait.dialogWith(R.id.butsmsok);
		// 300 fen is 3.00 yuan, sent as 3 messages of 1 yuan each.
		assertEquals("您将购买coins，共3.00元，需发送3条短信，每条1元",
				((TextView) sms.findViewById(R.id.tvdialog3)).getText().toString());
		sms.findViewById(R.id.butsmsok).performClick();
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(SMSTimerService.class.getName(), service.getComponent().getClassName());
		// The service is started only on record, so it is built from the recorded intent to send
		// the SMS.
		Robolectric.buildService(SMSTimerService.class, service).create().startCommand(0, 1);
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10660000", sent.getDestinationAddress());
		assertEquals(server.smsOrders.get(0).get("cmd"), sent.getText());
		Wait.dialogWith(R.id.btnDialogK).findViewById(R.id.btnDialogK).performClick();
		Bundle b = result();
		assertEquals(1, b.getInt("result"));
		assertEquals("sms", new JSONObject(b.getString("json")).getString("payWay"));
	}

	@Test
	public void operatorPayReportsTheBillingAnswer() throws Exception {
		// Operator billing on a CM SIM reports 0 while Purchase is unpaid and saves payWay 1;
		// after setPaid(true) a new pay reports 1.
		pay(CM, ORDER, "4");
		assertEquals(0, result().getInt("result"));
		assertEquals("1", server.orders.get(0).get("payWay"));
		Purchase.setPaid(true);
		Wait.resetRequestTime(GltPayUtil.class);
		pay(CM, ORDER, "4");
		assertEquals(1, result().getInt("result"));
	}

	@Test
	public void aliPayReportsItsAnswerAndSavesTheOrder() throws Exception {
		Wait.install("com.alipay.android.app");
		for (int paid = 0; paid <= 1; paid++) {
			AliPay.setPaid(paid == 1);
			Wait.resetRequestTime(GltPayUtil.class);
			// An empty IMSI and a price of 990 fen with paytype 2 go to Alipay, whose client was
			// marked installed above.
			pay("", ORDER.replace("goodsPrice=300", "goodsPrice=990"), "2");
			Bundle b = result();
			assertEquals(paid, b.getInt("result"));
			String flag = paid == 1 ? "9000" : "4000";
			assertTrue(b.getString("msg"), b.getString("msg").startsWith("alipay res:" + paid + ",flag:" + flag));
			assertEquals("990", new JSONObject(b.getString("json")).getString("price"));
			// The orders list is not cleared between passes, so pass 0's order is at index 0 and
			// pass 1's at index 1.
			assertEquals("4", server.orders.get(paid).get("payWay"));
		}
	}

	@Test
	public void rewardKeyGivesItsPaycodeOnce() throws Exception {
		String order = "appid=1&uid=1510&channel=101&goodsName=gift&goodsDesc=gift&goodsPrice=-1&requestType=rewards&phoneNO=20131001";
		pay(CM, order, "0");
		Bundle b = result();
		assertEquals(101, b.getInt("result"));
		// The first use gives the key's paycode with result 101; after a reset the same key gives
		// -101.
		assertEquals("30000000000003", b.getString("paycode"));
		Wait.resetRequestTime(GltPayUtil.class);
		pay(CM, order, "0");
		assertEquals(-101, result().getInt("result"));
	}

	@Test
	public void webPayLoadsThePayPageAndBackCancels() throws Exception {
		// Paytype 6 loads the pay page in the util's WebView with an "Android" JavaScript
		// interface added; the wait covers both the view and its first load.
		GltPayUtil util = pay("", ORDER, "6");
		Wait.until(() -> util.myWebView != null && shadowOf(util.myWebView).getLastLoadedUrl() != null);
		WebView web = util.myWebView;
		assertNotNull(shadowOf(web).getJavascriptInterface("Android"));
		// Robolectric's WebView has no provider to pass keys to its OnKeyListener: call it as the provider would.
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
		// Back cancels the web pay: result 0, a failure message, and the order id in the json.
		keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Bundle b = result();
		assertEquals(0, b.getInt("result"));
		assertTrue(b.getString("msg").startsWith("失败，订单取消"));
		String id = new JSONObject(b.getString("json")).getString("payOrder");
		// The loaded page carries the amount in yuan and the returned order id as its invoice.
		assertEquals("http://pay.payservice.example:9080/payorder/mopay?amount=3.00&invoice=" + id,
				shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void unreadableOrderFails() throws Exception {
		// A non-numeric goodsPrice gives result 0 with the failure message, and nothing is shown
		// to the user first.
		pay(CM, "appid=1&goodsPrice=abc", "0");
		Bundle b = result();
		assertEquals(0, b.getInt("result"));
		assertTrue(b.getString("msg").startsWith("失败，订单信息获取失败"));
	}
}
