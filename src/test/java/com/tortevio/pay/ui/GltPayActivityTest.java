/*
 * Robolectric tests that open GltPayActivity with the extras a caller app sends, then follow one
 * pay way to its end. The way is chosen by the paytype extra, the SIM's IMSI and the price. Each
 * path is judged by the finished screen's result code, the start of its "msg" extra and its "json"
 * extra, and by what the StubServer recorded. The static paid flags of CTEStoreSDKActivity and
 * AliPay outlive a test, so tearDown clears them.
 */
package com.tortevio.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.estore.ui.CTEStoreSDKActivity;
import com.tortevio.pay.R;
import com.tortevio.pay.smspay.SMSTimerService;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

import stubserver.StubServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class GltPayActivityTest {
	/**
	 * Base order string; price 300 is in fen, shown as 3.00 in the SMS dialog.
	 */
	static final String ORDER = "appid=1&uid=1510&channel=101&goodsName=钻石&goodsDesc=description&goodsPrice=300";
	/**
	 * Same order at 990 fen, a price the tests pay through Alipay.
	 */
	static final String ORDER_990 = ORDER.replace("goodsPrice=300", "goodsPrice=990");
	StubServer server;

	@Before
	public void setUp() throws Exception {
		// A new server per test, so saved() can demand exactly one recorded order.
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
		CTEStoreSDKActivity.setPaid(false);
		AliPay.setPaid(false);
	}

	// The helpers below are shared with TestActivityTest.

	/** Opens the screen as a caller app does. */
	static <T extends Activity> T open(Class<T> screen, String order, String paytype) throws Exception {
		// Reset before every open, because several tests open the screen more than once.
		Wait.resetRequestTime(GltPayActivity.class);
		// customData "cd7" comes back in the json answer; orderData and paytype pick the way to
		// pay.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("excutFlag", "0")
				.putExtra("orderData", order).putExtra("isDebug", "0").putExtra("customData", "cd7")
				.putExtra("paytype", paytype);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Waits for the screen to finish; checks its result code and the start of "msg"; gives "json". */
	static JSONObject finished(Activity screen, int code, String msg) throws Exception {
		// Result code and intent are read only after finishing starts, once the screen has set
		// them.
		Wait.until(screen::isFinishing);
		Intent data = shadowOf(screen).getResultIntent();
		assertEquals(code, shadowOf(screen).getResultCode());
		String text = data.getStringExtra("msg");
		// Shows the actual text when the check fails; a missing msg fails too.
		assertTrue(text, text != null && text.startsWith(msg));
		String json = data.getStringExtra("json");
		// null when the screen gave no json, as on cancel.
		return json == null ? null : new JSONObject(json);
	}

	/** Runs the eStore stand-in on the screen's request and hands its result back; gives the request. */
	static Intent payAtEStore(Activity screen) throws Exception {
		// The request is started from a later task, so the test waits for it, peeks, then takes it
		// from the queue.
		Wait.until(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The store screen is built from the same request intent, and its result, chosen by its
		// paid flag, is handed back as the screen's activity result.
		Activity store = Robolectric.buildActivity(CTEStoreSDKActivity.class, request).setup().get();
		shadowOf(screen).receiveResult(request, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
		return request;
	}

	/** The one order saved at the server, matching the returned one and its price in fen. */
	static void saved(StubServer server, String payWay, String payResult, String flag, JSONObject json)
			throws Exception {
		assertEquals(1, server.orders.size());
		Map<String, String> order = server.orders.get(0);
		assertEquals(payWay, order.get("payWay"));
		assertEquals(payResult, order.get("payResult"));
		assertEquals(flag, order.get("payResultFlag"));
		assertEquals(json.getString("payOrder"), order.get("orderId"));
		// The json price is in fen: a saved goodsPrice of "3.00" gives "300" and "9.90" gives
		// "990".
		assertEquals(new BigDecimal(order.get("goodsPrice")).movePointRight(2).toString(), json.getString("price"));
	}

	@Test
	public void smsPaySendsTheCommandAndReturnsPaid() throws Exception {
		Wait.sim("460001234567890");
		// With a CM SIM and paytype 1 the SMS dialog shows: 300 fen is 3.00 yuan, sent as 3
		// messages.
		GltPayActivity screen = open(GltPayActivity.class, ORDER, "1");
		Dialog tip = Wait.dialogWith(R.id.butsmsok);
		assertEquals("您将购买钻石，共3.00元，需发送3条短信，每条1元", text(tip, R.id.tvdialog3));
		tip.findViewById(R.id.butsmsok).performClick();

		Map<String, String> smsOrder = server.smsOrders.get(0);
		Intent service = shadowOf(screen).getNextStartedService();
		assertEquals(3, service.getIntExtra("num", 0));
		// Robolectric does not run a started service by itself, so it is built from the same
		// intent to send the messages.
		Robolectric.buildService(SMSTimerService.class, service).create().startCommand(0, 1);
		TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10660000", sms.getDestinationAddress());
		// The text sent matches the cmd the server gave this SMS order.
		assertEquals(smsOrder.get("cmd"), sms.getText());

		Dialog done = Wait.dialogWith(R.id.btnDialogK);
		assertEquals("尊敬的用户，您已完成支付，谢谢。", text(done, R.id.tvsms));
		done.findViewById(R.id.btnDialogK).performClick();
		JSONObject json = finished(screen, 1, "尊敬的用户，您已完成支付，谢谢。");
		assertEquals("1", json.getString("payResult"));
		assertEquals("sms", json.getString("payWay"));
		assertEquals("300", json.getString("price"));
		assertEquals("cd7", json.getString("customData"));
		assertEquals(smsOrder.get("orderId"), json.getString("payOrder"));
	}

	@Test
	public void smsCancelReturnsMinusOne() throws Exception {
		Wait.sim("460001234567890");
		// Paytype 0 on a CM SIM also reaches the SMS dialog; cancelling gives -1.
		GltPayActivity screen = open(GltPayActivity.class, ORDER, "0");
		Wait.dialogWith(R.id.butsmscancel).findViewById(R.id.butsmscancel).performClick();
		finished(screen, -1, "交易取消");
	}

	@Test
	public void chinaMobileNotPaidIsSavedAndReturned() throws Exception {
		Wait.sim("460001234567890");
		// Operator billing that does not pay gives code 0 and flag 401; it is saved with payWay 1,
		// and the json payWay is "oper".
		JSONObject json = finished(open(GltPayActivity.class, ORDER, "4"), 0, "CM pay:0,flag:401");
		saved(server, "1", "0", "401", json);
		assertEquals("oper", json.getString("payWay"));
	}

	@Test
	public void chinaUnicomNotPaidIsSavedAndReturned() throws Exception {
		Wait.sim("460011234567890");
		// On a CU SIM the same path saves payWay 2 with flag 1.
		JSONObject json = finished(open(GltPayActivity.class, ORDER, "4"), 0, "CU pay:0,flag:1");
		saved(server, "2", "0", "1", json);
	}

	@Test
	public void chinaTelecomPaysThroughTheEStoreScreen() throws Exception {
		Wait.sim("460031234567890");
		// Both store answers are run: the result code equals paid and the flag is 1-paid, e.g.
		// paid 1 gives "CT pay:1,flag:0".
		for (int paid = 0; paid <= 1; paid++) {
			CTEStoreSDKActivity.setPaid(paid == 1);
			// Cleared each pass so saved() sees only this pass's order.
			server.orders.clear();
			GltPayActivity screen = open(GltPayActivity.class, ORDER, "4");
			Intent request = payAtEStore(screen);
			assertEquals("500000002", request.getStringExtra("appcode"));
			assertEquals("3", request.getStringExtra("price"));

			JSONObject json = finished(screen, paid, "CT pay:" + paid + ",flag:" + (1 - paid));
			saved(server, "3", "" + paid, "" + (1 - paid), json);
			// The order id returned is the requestId sent to the store screen.
			assertEquals(request.getStringExtra("requestId"), json.getString("payOrder"));
		}
	}

	@Test
	public void alipayInstallsItsClientThenReturnsEachAnswer() throws Exception {
		// 9.90 yuan on China Mobile: no SMS (whole yuan only) and no paycode, so any way means Alipay.
		Wait.sim("460001234567890");
		// Without the Alipay client installed, the screen opens an APK install view and stays
		// open.
		GltPayActivity screen = open(GltPayActivity.class, ORDER_990, "0");
		Wait.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent install = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/alipay_msp.apk"));
		assertFalse(screen.isFinishing());

		// Once the client counts as installed, paytype 2 goes through Alipay.
		Wait.install("com.alipay.android.app");
		for (int paid = 0; paid <= 1; paid++) {
			AliPay.setPaid(paid == 1);
			server.orders.clear();
			// A paid answer gives flag 9000 and an unpaid one 4000; both are saved with payWay 4.
			String flag = paid == 1 ? "9000" : "4000";
			JSONObject json = finished(open(GltPayActivity.class, ORDER_990, "2"), paid, "alipay res:" + paid + ",flag:" + flag);
			saved(server, "4", "" + paid, flag, json);
			assertEquals("990", json.getString("price"));
		}
	}

	@Test
	public void prepaidCardPayIsSentToTheServer() throws Exception {
		// The card number and password travel inside the order string; paytype 5 shows the card
		// dialog.
		String order = ORDER + "&sn=1300000000000001&password=111111";
		GltPayActivity screen = open(GltPayActivity.class, order, "5");
		Wait.dialogWith(R.id.cjdialogszhbutcancel).findViewById(R.id.cjdialogszhbutcancel).performClick();
		finished(screen, -1, "交易取消");

		open(GltPayActivity.class, order, "5");
		Dialog card = Wait.dialogWith(R.id.cjdialogszhbutok);
		assertEquals("请确认充值卡信息\r\n卡号：1300000000000001\r\n密码：111111", text(card, R.id.cjdialogszhtv));
		card.findViewById(R.id.cjdialogszhbutok).performClick();
		// The confirmed card reaches the server, and the order is saved with payWay 6.
		assertEquals("4700", server.cards.get("1300000000000001")[1]);
		assertEquals("6", server.orders.get(0).get("payWay"));
	}

	@Test
	public void rewardsKeyGivesItsPaycodeOnce() throws Exception {
		// goodsPrice -1 and requestType rewards turn the request into a key lookup, with the key
		// in phoneNO.
		String order = "appid=1&uid=1510&channel=101&goodsName=钻石&goodsPrice=-1&requestType=rewards&phoneNO=20131001";
		String paycode = server.cdKeys.get("20131001");
		// The first open gets the key's paycode with code 101; the second gets "" and -101, since
		// the key was already used.
		for (String expected : new String[] { paycode, "" }) {
			GltPayActivity screen = open(GltPayActivity.class, order, "0");
			Wait.until(screen::isFinishing);
			assertEquals(expected.isEmpty() ? -101 : 101, shadowOf(screen).getResultCode());
			assertEquals(expected, shadowOf(screen).getResultIntent().getStringExtra("paycode"));
		}
	}

	@Test
	public void unreadableRequestsFail() throws Exception {
		// Missing extras, an empty order and an unreachable server each end with code 0 and a
		// message of their own.
		finished(Robolectric.buildActivity(GltPayActivity.class).setup().get(), 0, "失败，订单信息传递失败");
		finished(open(GltPayActivity.class, "", "0"), 0, "失败，订单信息获取失败");
		server.stop();
		finished(open(GltPayActivity.class, ORDER, "0"), 0, "失败，无网络连接");
	}

	@Test
	public void backKeyAsksBeforeCancelling() throws Exception {
		Wait.sim("460001234567890");
		GltPayActivity screen = open(GltPayActivity.class, ORDER, "1");
		Wait.dialogWith(R.id.butsmsok);
		// The back key during the SMS dialog asks first; butno only closes the question and leaves
		// the screen open.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog ask = Wait.dialogWith(R.id.butno);
		ask.findViewById(R.id.butno).performClick();
		assertFalse(ask.isShowing());
		assertFalse(screen.isFinishing());
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A second back key and butok finish the screen with code 0.
		Wait.dialogWith(R.id.butok).findViewById(R.id.butok).performClick();
		finished(screen, 0, "取消交易");
	}
}
