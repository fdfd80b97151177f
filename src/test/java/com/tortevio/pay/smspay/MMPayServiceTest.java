package com.tortevio.pay.smspay;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class MMPayServiceTest {
	private final PrintStream out = System.out;

	@After
	public void tearDown() {
		System.setOut(out);
		MMPayService.purchase = null;
	}

	@Test
	public void initSetsUpBillingAndPayOrders() throws Exception {
		Wait.sim("460001234567890");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MMPayService.class);
		// One running service gets both starts, as on a device.
		ServiceController<MMPayService> service = Robolectric.buildService(MMPayService.class,
				new Intent(intent).putExtra("type", "init")).create().startCommand(0, 1);
		assertNotNull(MMPayService.purchase);
		Wait.until(() -> "CM初始化结果：初始化成功".equals(ShadowToast.getTextOfLatestToast()));

		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		service.withIntent(new Intent(intent).putExtra("type", "pay").putExtra("oper", "1")
				.putExtra("paycode", "30000000000002").putExtra("num", "1")).startCommand(0, 2);
		Wait.until(() -> printed.toString("UTF-8").contains("订购结果：订购未完成"));

		// A sticky restart brings no intent; a start may lack its type. Each is a start like the others.
		service.get().onStartCommand(null, 0, 3);
		service.get().onStartCommand(new Intent(intent), 0, 4);
		// Every start's timer thread ends once the shared count reaches 10; an interrupt counts a tick.
		Wait.until(() -> {
			boolean running = false;
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				for (StackTraceElement frame : thread.getValue()) {
					if (frame.getClassName().startsWith(MMPayService.class.getName() + "$") && frame.getMethodName().equals("run")) {
						running = true;
						thread.getKey().interrupt();
					}
				}
			}
			return !running;
		});
	}
}
