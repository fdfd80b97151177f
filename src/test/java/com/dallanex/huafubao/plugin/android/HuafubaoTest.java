/*
 * Tests Huafubao's checks on a payment request and its launch of a separate billing app, with a
 * plain Robolectric activity as host. The callback records every error as "code text" in errors
 * and returns the answer field; the toast counts show a toast follows only when that answer is
 * true. When the billing app is missing, a version check against the StubServer leads either to a
 * download prompt or, with the server down, to a network error. Further tests cover MyNetwork2
 * posting a byte body, an Encryptor round trip and the demo MainActivity's check button.
 */
package com.dallanex.huafubao.plugin.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dallanex.huafubao.plugin.android.net.MyNetwork2;
import com.dallanex.huafubao.plugin.android.ui.MainActivity;
import com.dallanex.huafubao.plugin.android.util.Encryptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class HuafubaoTest {
	/**
	 * Every reported error in order, as "code text", so tests can check the last entry or the
	 * whole list.
	 */
	private final List<String> errors = new ArrayList<>();
	/**
	 * What the error callback returns; a true answer adds one toast after the error.
	 */
	private boolean answer;
	private Activity activity;
	private Huafubao huafubao;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A new instance and an empty error list for every test.
		huafubao = new Huafubao(activity, (code, text) -> {
			errors.add(code + " " + text);
			return answer;
		});
	}

	/**
	 * A request that passes every field check; tests blank or null one field at a time.
	 */
	private static CP cp() {
		CP cp = new CP();
		cp.merId = "9000";
		cp.goodsId = "001";
		cp.orderId = "42";
		cp.merDate = "20240101";
		cp.amount = "100";
		return cp;
	}

	@Test
	public void fullRequestStartsBillingApp() {
		// Marks the billing app as installed so the request opens it instead of running the
		// version check.
		Wait.install("com.dallanex.huafubao");
		CP cp = cp();
		cp.merPriv = null;
		cp.expand = null;
		huafubao.setRequest(cp);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(5554, started.requestCode);
		assertEquals(new ComponentName("com.dallanex.huafubao", "com.dallanex.huafubao.ui.BillingActivity"),
				started.intent.getComponent());
		StringBuilder extras = new StringBuilder();
		// The extra key is "orderid" in lower case although the field is orderId.
		for (String key : new String[] { "merId", "goodsId", "orderid", "merDate", "amount", "merPriv", "expand" }) {
			extras.append(started.intent.getStringExtra(key)).append('|');
		}
		// A null field would append "null", so the trailing "||" shows merPriv and expand arrive
		// as empty strings.
		assertEquals("9000|001|42|20240101|100|||", extras.toString());
		assertTrue(errors.isEmpty());
	}

	@Test
	public void missingFieldOrNoNetworkReportsError() throws Exception {
		Wait.install("com.dallanex.huafubao");
		String[] fields = { "merId", "goodsId", "orderId", "merDate", "amount" };
		String[] texts = { Huafubao.ERROR_NO_MERID_STR, Huafubao.ERROR_NO_GOODSID_STR, Huafubao.ERROR_NO_ORDERID_STR,
				Huafubao.ERROR_NO_MERDATE_STR, Huafubao.ERROR_NO_AMOUNT_STR };
		// Field i gets code i+1, e.g. merId 1 and amount 5, and both null and "" are rejected;
		// answer false adds no toast, answer true adds one.
		for (int i = 0; i < 5; i++) {
			for (boolean toast : new boolean[] { false, true }) {
				CP cp = cp();
				CP.class.getField(fields[i]).set(cp, toast ? "" : null);
				answer = toast;
				int toasts = ShadowToast.shownToastCount();
				huafubao.setRequest(cp);
				assertEquals((i + 1) + " " + texts[i], errors.get(errors.size() - 1));
				assertEquals(toasts + (toast ? 1 : 0), ShadowToast.shownToastCount());
			}
			// The second pass of each field showed a toast, so the latest toast is that field's
			// text.
			assertEquals(texts[i], ShadowToast.getTextOfLatestToast());
		}
		// With no active network a complete request fails with code 7.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		huafubao.setRequest(cp());
		assertEquals("7 " + Huafubao.ERROR_NO_NETWORK_STR, errors.get(errors.size() - 1));
		assertEquals(Huafubao.ERROR_NO_NETWORK_STR, ShadowToast.getTextOfLatestToast());
		// Five fields times two passes plus the network case gives 11 errors, and none of them
		// started the billing activity.
		assertEquals(11, errors.size());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void notInstalledChecksVersionAndOffersDownload() throws Exception {
		StubServer server = StubServer.start();
		try {
			// With the app missing and answer true, code 6 is reported and a progress dialog stays
			// up while the server is asked.
			answer = true;
			huafubao.setRequest(cp());
			assertEquals(List.of("6 " + Huafubao.ERROR_NO_INSTALL_STR), errors);
			ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertEquals("正在检查安全支付环境....", shadowOf(progress).getMessage());
			// The prompt appears only after the server answers, and the progress dialog is gone by
			// then.
			Wait.until(() -> "您手机上没有安装安全支付服务，是否安装？"
					.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			assertFalse(progress.isShowing());
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The positive button opens the download address from the server's answer.
			Intent web = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, web.getAction());
			assertEquals(Uri.parse(StubServer.DOWNLOAD_URL), web.getData());
		} finally {
			server.stop();
		}
		// With the update server down, the check ends with an error instead of waiting.
		huafubao.setRequest(cp());
		// The progress dialog of this second request, taken before its check ends.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Three entries: the first request's 6, this request's own 6, then 7 when the check fails.
		Wait.until(() -> errors.size() == 3);
		assertEquals("7 " + Huafubao.ERROR_NO_NETWORK_STR, errors.get(2));
		assertFalse(progress.isShowing());
	}

	@Test
	public void byteArrayPostDataIsSent() throws Exception {
		StubServer server = StubServer.start();
		try {
			List<Object> answers = new ArrayList<>();
			// Runs on the main looper and keeps each answer's obj in arrival order.
			Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					answers.add(msg.obj);
				}
			};
			// The body is passed as bytes; the update answer must name the download address.
			new MyNetwork2(handler, MyNetwork2.REQUPDATE, "{\"versionCode\":\"1.0\",\"type\":\"1\"}".getBytes("UTF-8")).start();
			Wait.until(() -> !answers.isEmpty());
			assertTrue(String.valueOf(answers.get(0)), String.valueOf(answers.get(0)).contains(StubServer.DOWNLOAD_URL));
		} finally {
			server.stop();
		}
	}

	@Test
	public void encryptorRoundTrip() throws Exception {
		byte[] plain = "{\"versionCode\":\"1.0\"}".getBytes("UTF-8");
		// A new Encryptor instance decrypts what another one encrypted, so the round trip needs
		// nothing kept in the instance.
		byte[] cipher = new Encryptor().encrypt(plain);
		assertFalse(Arrays.equals(plain, cipher));
		assertArrayEquals(plain, new Encryptor().decrypt(cipher));
	}

	@Test
	public void demoCheckButtonShowsNotInstalled() {
		// On its own the demo screen's check shows the not-installed text in a showing dialog.
		MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		demo.findViewById(R.id.btnCheck).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Huafubao.ERROR_NO_INSTALL_STR, shadowOf(dialog).getMessage());
		assertTrue(dialog.isShowing());
	}
}
