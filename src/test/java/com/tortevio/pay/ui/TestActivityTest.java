package com.tortevio.pay.ui;

import static com.tortevio.pay.ui.GltPayActivityTest.ORDER;
import static com.tortevio.pay.ui.GltPayActivityTest.ORDER_990;
import static com.tortevio.pay.ui.GltPayActivityTest.open;
import static com.tortevio.pay.ui.GltPayActivityTest.payAtEStore;
import static com.tortevio.pay.ui.GltPayActivityTest.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.app.CustomApplication;
import com.tortevio.pay.R;
import com.tortevio.pay.model.StructOfXmlMsgPay;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
	StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
		AliPay.setPaid(false);
	}

	/** As GltPayActivityTest.finished, and the screen shows "finish:" with the json. */
	private static JSONObject finished(TestActivity screen, int code, String msg) throws Exception {
		JSONObject json = GltPayActivityTest.finished(screen, code, msg);
		assertTrue(ShadowToast.showedToast("finish:" + shadowOf(screen).getResultIntent().getStringExtra("json")));
		return json;
	}

	@Test
	public void smsPayFromItsOwnScreen() throws Exception {
		Wait.sim("460001234567890");
		TestActivity screen = open(TestActivity.class, ORDER, "1");
		Wait.until(() -> screen.findViewById(R.id.butsmscancel) != null);
		screen.findViewById(R.id.butsmscancel).performClick();
		finished(screen, 0, "取消交易");

		TestActivity paying = open(TestActivity.class, ORDER, "1");
		Wait.until(() -> paying.findViewById(R.id.butsmsok) != null);
		assertEquals("您将购买钻石，共3.00元，需发送3条短信，每条1元",
				((TextView) paying.findViewById(R.id.tvdialog3)).getText().toString());
		paying.findViewById(R.id.butsmsok).performClick();
		Intent service = shadowOf(paying).getNextStartedService();
		assertEquals(3, service.getIntExtra("num", 0));
		assertEquals(server.smsOrders.get(0).get("cmd"), ((StructOfXmlMsgPay) service.getSerializableExtra("sms")).getCmd());
		Wait.dialogWith(R.id.btnDialogK).findViewById(R.id.btnDialogK).performClick();
		JSONObject json = finished(paying, Activity.RESULT_OK, "尊敬的用户，您已完成支付，谢谢。");
		assertEquals("1", json.getString("payResult"));
		assertEquals("sms", json.getString("payWay"));
		assertEquals(server.smsOrders.get(0).get("orderId"), json.getString("payOrder"));
	}

	@Test
	public void chinaMobileOrdersThroughTheApplicationsPurchase() throws Exception {
		CustomApplication.purchase = null; // as at a process start
		Wait.sim("460001234567890");
		((CustomApplication) RuntimeEnvironment.getApplication()).onCreate();
		JSONObject json = finished(open(TestActivity.class, ORDER, "4"), 0, "CM pay:0,flag:401");
		saved(server, "1", "0", "401", json);
	}

	@Test
	public void chinaUnicomNotPaidIsSavedAndReturned() throws Exception {
		Wait.sim("460011234567890");
		JSONObject json = finished(open(TestActivity.class, ORDER, "4"), 0, "CU pay:0,flag:1");
		saved(server, "2", "0", "1", json);
	}

	@Test
	public void chinaTelecomPaysThroughTheEStoreScreen() throws Exception {
		Wait.sim("460031234567890");
		TestActivity screen = open(TestActivity.class, ORDER, "4");
		Intent request = payAtEStore(screen);
		assertEquals("500000002", request.getStringExtra("appcode"));
		JSONObject json = finished(screen, 0, "CT pay:0,flag:1");
		saved(server, "3", "0", "1", json);
		assertEquals(request.getStringExtra("requestId"), json.getString("payOrder"));
	}

	@Test
	public void alipayAnswerIsSavedAndReturned() throws Exception {
		Wait.install("com.alipay.android.app");
		for (int paid = 0; paid <= 1; paid++) {
			AliPay.setPaid(paid == 1);
			server.orders.clear();
			String flag = paid == 1 ? "9000" : "4000";
			// Unlike GltPayActivity, this screen returns RESULT_OK (-1) when paid.
			int code = paid == 1 ? Activity.RESULT_OK : 0;
			JSONObject json = finished(open(TestActivity.class, ORDER_990, "2"), code, "alipay res:" + paid + ",flag:" + flag);
			saved(server, "4", "" + paid, flag, json);
			assertEquals("990", json.getString("price"));
		}
	}

	@Test
	public void failuresAndTheBackKey() throws Exception {
		GltPayActivityTest.finished(open(TestActivity.class, "", "0"), 0, "失败，订单信息获取失败");
		GltPayActivityTest.finished(Robolectric.buildActivity(TestActivity.class).setup().get(), 0, "失败，订单信息传递失败");

		Wait.sim("460001234567890");
		TestActivity screen = open(TestActivity.class, ORDER, "1");
		Wait.until(() -> screen.findViewById(R.id.butsmsok) != null);
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Wait.dialogWith(R.id.butok).findViewById(R.id.butok).performClick();
		finished(screen, 0, "取消交易");

		server.stop();
		finished(open(TestActivity.class, ORDER, "0"), 0, "失败，无网络连接");
	}
}
