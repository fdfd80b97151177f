/*
 * Robolectric tests that run the BridaLix game activity against a StubServer, which is started
 * before each test and stopped after it. They check the values the activity gives native code
 * through getStringCode, the dialogs and toasts it shows, and the orders and users the server
 * records. Every test calls start(), which builds the activity and waits until the beginner offer
 * is showing. The helpers find the showing alert by its exact title and click its buttons, then
 * idle the main looper so that queued listeners have run before the next assertion.
 */
package com.BridaLix.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.SpannedString;
import android.widget.EditText;

import com.tortevio.pay.R;
import com.tortevio.pay.ui.GltPayUtil;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class BridaLixTest {
	/**
	 * IMSI passed to Wait.sim for tests that need a CM SIM; the helpers test expects this exact
	 * value inside the support dialog's message.
	 */
	private static final String CM_IMSI = "460001234567890";
	private StubServer server;
	private BridaLix game;

	@Before
	public void setUp() throws Exception {
		// A new server per test starts with empty records, so index-0 lookups such as
		// orders.get(0) and smsOrders.get(0) see this test's first order.
		server = StubServer.start();
		// Also reset before every repeated request inside a test, so each request in a test starts
		// from a cleared request time.
		Wait.resetRequestTime(GltPayUtil.class);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts the game and waits for its beginner offer (the server is fresh, so the user is new). */
	private AlertDialog start() throws Exception {
		game = Robolectric.buildActivity(BridaLix.class).setup().get();
		// The wait's lambda can only return a boolean, so the dialog is looked up once more after
		// the wait ends.
		Wait.until(() -> alert("1毛大礼包来了！") != null);
		return alert("1毛大礼包来了！");
	}

	private static AlertDialog alert(String title) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null unless the latest alert is still showing and its title matches exactly, so a
		// dismissed dialog or a different dialog on top counts as absent.
		return d != null && d.isShowing() && title.equals(shadowOf(d).getTitle().toString()) ? d : null;
	}

	/** Clicks the positive button; AlertDialog runs its listener from the main looper. */
	private static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle runs every task queued on the main looper, so the click's listener and anything it
		// posts have finished before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String coinsAfter(String before, int item) {
		// Expected coin list after one more item, comma-separated: before "" and item 2 gives "2",
		// before "5" gives "5,2".
		return before.isEmpty() ? "" + item : before + "," + item;
	}

	/**
	 * Reads a declared field even if private; pass null as the object for a static field, as the
	 * softcode check does.
	 */
	private static Object field(Class<?> c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void startTellsNativeCodeAndRegisters() throws Exception {
		start();
		assertEquals("com.tortevio.pay", game.getStringCode(0));
		assertEquals("BridaLix", game.getStringCode(3));
		assertEquals("4", game.getStringCode(4));
		assertEquals("1,1,0", game.getStringCode(5));
		// The middle flag may be any single character; the helpers test shows later init calls
		// changing this string.
		assertTrue(game.getStringCode(6).matches("1,.,1"));
		// Registration finishes off the main thread, so the test waits for user 1510 before
		// checking the gift record "1/1510".
		Wait.until(() -> server.users.containsKey("1510"));
		assertTrue(server.giftTaken.contains("1/1510"));
	}

	@Test
	public void itemPaidBySmsGoesToNativeCode() throws Exception {
		Wait.sim(CM_IMSI);
		start();
		// Snapshot of the coin list; later waits end once it changes.
		String coins = game.getStringCode(7);
		game.payIAP(1);
		// The SMS confirm dialog; the server records a price of "3.00" and the started service is
		// told to send 3 messages.
		Wait.dialogWith(R.id.butsmsok).findViewById(R.id.butsmsok).performClick();
		assertEquals("3.00", server.smsOrders.get(0).get("goodsPrice"));
		assertEquals(3, shadowOf(game).getNextStartedService().getIntExtra("num", 0));
		// After the done dialog is confirmed, item 1 is appended to the coin list and getType
		// falls back to -1.
		Wait.dialogWith(R.id.btnDialogK).findViewById(R.id.btnDialogK).performClick();
		Wait.until(() -> !coins.equals(game.getStringCode(7)));
		assertEquals(coinsAfter(coins, 1), game.getStringCode(7));
		assertEquals(-1, game.getType());
	}

	@Test
	public void beginnerGiftOnceAndNotPaidByOperator() throws Exception {
		Wait.sim(CM_IMSI);
		AlertDialog offer = start();
		String coins = game.getStringCode(7);
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// runOneTask runs only the click, so the type can be seen as 1 while the order is pending;
		// idle() could also run the answer, which sets it back to -1.
		shadowOf(Looper.getMainLooper()).runOneTask(); // the click, before the order's answer
		assertEquals(1, game.getType());
		Wait.until(() -> !coins.equals(game.getStringCode(7)));
		// The gift appends item -1 and records price "0.10", and the latest toast starts with "CM
		// pay:0".
		assertEquals(coinsAfter(coins, -1), game.getStringCode(7));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("CM pay:0"));
		assertEquals("0.10", server.orders.get(0).get("goodsPrice"));
		assertEquals(-1, game.getType());

		// Running the delivery a second time must not show a new dialog: the latest alert is still
		// the original offer.
		game.new GiftDelivery().run();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
	}

	private EditText openCdKeyDialog(String text) {
		// Any argument opens the cd-key dialog; it is posted to the main looper, so the looper is
		// idled before the dialog is looked up.
		BridaLix.openUrlMsg("x");
		shadowOf(Looper.getMainLooper()).idle();
		EditText et = (EditText) shadowOf(alert("请输入兑换码")).getView();
		et.setText(text);
		return et;
	}

	@Test
	public void cdKeyGivesItsRewardOnce() throws Exception {
		start();
		String coins = game.getStringCode(7);
		EditText et = openCdKeyDialog("20131001");
		// The field's key listener also filters input; filtering "1a2" keeps "12".
		InputFilter digitsOnly = (InputFilter) et.getKeyListener();
		assertEquals("12", digitsOnly.filter("1a2", 0, 3, new SpannedString(""), 0, 0).toString());
		ok(alert("请输入兑换码"));
		Wait.until(() -> !coins.equals(game.getStringCode(7)));
		assertEquals(coinsAfter(coins, 2), game.getStringCode(7));

		Wait.resetRequestTime(GltPayUtil.class);
		openCdKeyDialog("20131001");
		ok(alert("请输入兑换码"));
		// A second use of the same key only gives a toast; the coin list still has the single
		// appended 2.
		Wait.until(() -> "兑换码无效或已被使用".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(coinsAfter(coins, 2), game.getStringCode(7));

		Wait.resetRequestTime(GltPayUtil.class);
		openCdKeyDialog("");
		ok(alert("请输入兑换码"));
		assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
		// After empty input, the sleep and idle let any late work run; the same toast must still
		// be the latest.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
	}

	/** Native code sends its messages from the GL thread, not the main one. */
	private static void exitFromNativeThread() throws InterruptedException {
		// Calls showExitMsg on a thread other than main; join and then idle let the dialog it
		// posts become visible.
		Thread nativeThread = new Thread(BridaLix::showExitMsg);
		nativeThread.start();
		nativeThread.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void messagesFromNativeCode() throws Exception {
		start();
		String coins = game.getStringCode(7);
		BridaLix.addCoinMsg(5);
		BridaLix.showWebPrizeMsg(1, 2);
		BridaLix.showNoPayMsg();
		// All three static messages are queued, so one idle applies them in order: item 5 is
		// appended, then the last toast is the one from showNoPayMsg.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(coinsAfter(coins, 5), game.getStringCode(7));
		assertEquals("抱歉！暂时无法支付！", ShadowToast.getTextOfLatestToast());

		exitFromNativeThread();
		AlertDialog exit = alert("确定要退出游戏吗？");
		// The negative button only dismisses the dialog: code 8 stays "0" and the activity keeps
		// running; the positive button sets it to "1".
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", game.getStringCode(8));
		assertTrue(!exit.isShowing() && !game.isFinishing());

		exitFromNativeThread();
		ok(alert("确定要退出游戏吗？"));
		assertEquals("1", game.getStringCode(8));
	}

	@Test
	public void helpers() throws Exception {
		Wait.sim(CM_IMSI);
		start();
		game.showSupportDlg();
		assertTrue(shadowOf(alert("联系客服")).getMessage().toString().contains(CM_IMSI));
		JSONObject device = new JSONObject(BridaLix.getDeviceInfo(game));
		assertTrue(device.has("mac") && device.has("device_id"));

		TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		// Each SIM operator code and the name getSimOperator gives for it; an unknown code gives
		// "".
		String[][] operators = { { "46000", "SZX" }, { "46001", "UNICOM" }, { "46003", "TELECOM" }, { "46099", "" } };
		for (String[] op : operators) {
			shadowOf(tm).setSimOperator(op[0]);
			assertEquals(op[1], BridaLix.getSimOperator(game));
		}

		game.initUniPay();
		assertEquals("YOUR_UNICOM_APP_ID", field(BridaLix.class, null, "softcode"));
		game.initUniWoPay();
		FeeInfo fees = (FeeInfo) field(BridaLix.class, game, "mmFeeInfo");
		// The fee table filled by initUniWoPay maps price 300 to this paycode.
		assertEquals("910000000000001", fees.getFeeCodeByPrice(300));
		String flags = game.getStringCode(6);
		// initTelTianYiPay leaves the flag string as it was; initTelEGmaePay sets it to "1,1,1".
		game.initTelTianYiPay();
		assertEquals(flags, game.getStringCode(6));
		game.initTelEGmaePay();
		assertEquals("1,1,1", game.getStringCode(6));
	}
}
