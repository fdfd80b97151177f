/*
 * Sets up and drives operator billing from intents whose type extra is init or pay. An init
 * request reads the SIM's IMSI and, by its first five digits, either sets up the static Purchase
 * with an IAPListener or registers with the Utils loader and a PayResultListener. A pay request
 * with oper 1 orders a paycode through that Purchase. Each start also launches a thread that stops
 * the service after ten 5-second ticks of a shared counter. Of the listener results, only init
 * results reach a handler; the rest are logged or printed.
 */
package com.tortevio.pay.smspay;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.tortevio.pay.model.ObjectOfSimCardInfo;
import com.tortevio.pay.operpay.TestHandler;
import com.tortevio.pay.util.GltConstUtil;
import com.tortevio.pay.util.GltGetPhoneAndSimCardInfo;
import com.tortevio.pay.util.UtilText;
import com.unicom.dcLoader.Utils;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class MMPayService extends Service {
	/**
	 * Static, so one Purchase is shared across service instances. Initialization is skipped while
	 * it is non-null, and a pay request needs it to be set. It is a separate field from
	 * CustomApplication.purchase.
	 */
	public static Purchase purchase;

	private IAPListener mListener;
	private String actType = null;
	/**
	 * Tick count for the stop timer. It is never reset, and every thread started by onStartCommand
	 * increments it.
	 */
	private int count = 0;

	@Override
	public IBinder onBind(Intent intent) {
		Log.v("MMPayService", "onBind........");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v("MMPayService", "onCreate........start.....");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v("MMPayService", "onStartCommand........");
		// A null intent leaves actType null, so neither branch runs, but the timer thread below
		// still starts.
		actType = intent == null ? null : intent.getStringExtra("type");

		if ("init".equals(actType)) {
			ObjectOfSimCardInfo cardObj = GltGetPhoneAndSimCardInfo
					.getPhAndSimInfo(MMPayService.this);
			if (cardObj != null && cardObj.getImsiNum().length() > 0) {
				if (purchase == null) {
					// The first five IMSI digits pick the operator; for example, an IMSI starting
					// 46001 gives "46001". An IMSI shorter than five characters makes substring
					// throw.
					String subImsi = cardObj.getImsiNum().substring(0, 5);
					initOperPay(subImsi);
				} else {
					Log.v("purchase", "purchase has init");
				}
			}
		} else if ("pay".equals(actType)) {
			String oper = intent.getStringExtra("oper");
			// Only oper "1" places an order; "2" and other values do nothing. Any exception from
			// the order, including one from purchase still being null, is caught and printed.
			if ("1".equals(oper)) {
				try {
					String paycode = intent.getStringExtra("paycode");
					String num = intent.getStringExtra("num");
					System.out.println("productnum=" + num);
					purchase.order(this, paycode, UtilText.StrToInt(num), null,
							true, mListener);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if ("2".equals(oper)) {
			}
		}
		// 计时线程：约50秒后自动停止服务
		new Thread(new Runnable() {
			public void run() {
				while (true) {
					try {
						Thread.sleep(5 * 1000);
					} catch (InterruptedException e) {

					}
					count++;
					if (count >= 10) {
						stopSelfService();
						break;
					}
					Log.v("CountService", "Count is " + count);
				}
			}
		}).start();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Prefixes 46000 and 46002 take the Purchase path, and 46001 and 46006 take the Utils path.
	 * Unlike CustomApplication, 46007 is not matched here. Any other prefix sets nothing, so
	 * purchase stays null and init runs again on the next init start.
	 */
	private void initOperPay(String subImsi) {
		Log.e("fff", "subImsi:" + subImsi);
		if ("46000".equals(subImsi) || "46002".equals(subImsi)) {
			Log.e("fff", "init CM:");
			// mListener is only assigned here. A pay request in a service instance where this
			// branch has not run passes a null listener.
			mListener = new IAPListener(this, new TestHandler(this));
			purchase = Purchase.getInstance();
			try {
				purchase.setAppInfo(GltConstUtil.MM_AppId,
						GltConstUtil.MM_AppKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// The package context is used only for the log line; init itself receives the
				// application context.
				Context context = createPackageContext("com.tortevio.pay", 0);
				Log.v("MMPayService", "ddddddddddd:" + context.getPackageName());
				// setAppInfo and init have separate try blocks, so a failing setAppInfo still lets
				// init run.
				purchase.init(getApplicationContext(), mListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ("46001".equals(subImsi) || "46006".equals(subImsi)) {
			Log.e("fff", "init CU:");
			Utils.getInstances().init(this, GltConstUtil.Uni_AppId,
					GltConstUtil.Uni_CpCode, GltConstUtil.Uni_CpId,
					GltConstUtil.Uni_Company, GltConstUtil.Uni_Phone,
					GltConstUtil.Uni_AppName, new PayResultListener());
		}
	}

	/**
	 * Receives Purchase callbacks. Only onInitFinish sends a message to the handler: what 10000,
	 * with the readable reason in obj. Billing and query results are only printed.
	 */
	public class IAPListener implements OnPurchaseListener {

		public IAPListener(Context context, Handler iapHandler) {
			this.iapHandler = iapHandler;
		}

		private Handler iapHandler;
		private final String TAG = "IAPListener";

		public void onAfterApply() {
		}

		public void onAfterDownload() {
		}

		public void onBeforeApply() {
		}

		public void onBeforeDownload() {
		}

		public void onBillingFinish(int code, HashMap arg1) {
			Log.d(TAG, "billing finish, status code = " + code);
			String result = "订购结果：订购成功";
			Message message = iapHandler.obtainMessage(10001);
			// Codes 102 and 104 both keep the success text and append whichever of LeftDay,
			// OrderId, Paycode, TradeID and OrderType are non-blank. For example, with only
			// OrderId "A1", the result is 订购结果：订购成功,OrderID ： A1. Any other code replaces the text
			// with Purchase.getReason(code).
			switch (code) {
			case 102:
				if (arg1 != null) {
					String leftday = (String) arg1.get("LeftDay");
					if (leftday != null && leftday.trim().length() != 0) {
						result = result + "," + "剩余时间 ：" + " " + leftday;
					} // end if
					String orderID = (String) arg1.get("OrderId");
					if (orderID != null && orderID.trim().length() != 0) {
						result = result + "," + "OrderID" + " " + "：" + " "
								+ orderID;
					} // end if
					String paycode = (String) arg1.get("Paycode");
					if (paycode != null && paycode.trim().length() != 0) {
						result = result + "," + "Paycode:" + paycode;
					} // end if
					String tradeID = (String) arg1.get("TradeID");
					if (tradeID != null && tradeID.trim().length() != 0) {
						result = result + "," + "tradeID:" + tradeID;
					} // end if

					String ordertype = (String) arg1.get("OrderType");
					if (ordertype != null && ordertype.trim().length() != 0) {
						result = result + "," + "ORDERTYPE:" + ordertype;
					} // end if
				}
				break;

			case 104:
				if (arg1 != null) {
					String leftday = (String) arg1.get("LeftDay");
					if (leftday != null && leftday.trim().length() != 0) {
						result = result + "," + "剩余时间 ：" + " " + leftday;
					} // end if
					String orderID = (String) arg1.get("OrderId");
					if (orderID != null && orderID.trim().length() != 0) {
						result = result + "," + "OrderID" + " " + "：" + " "
								+ orderID;
					} // end if
					String paycode = (String) arg1.get("Paycode");
					if (paycode != null && paycode.trim().length() != 0) {
						result = result + "," + "Paycode:" + paycode;
					} // end if
					String tradeID = (String) arg1.get("TradeID");
					if (tradeID != null && tradeID.trim().length() != 0) {
						result = result + "," + "tradeID:" + tradeID;
					} // end if

					String ordertype = (String) arg1.get("OrderType");
					if (ordertype != null && ordertype.trim().length() != 0) {
						result = result + "," + "ORDERTYPE:" + ordertype;
					} // end if
				}
				break;
			default:
				result = "订购结果：" + Purchase.getReason(code);
			}
			System.out.println(result);

		}

		public void onInitFinish(int code) {
			Log.d(TAG, "Init finish, status code = " + code);
			String result = "CM初始化结果：" + Purchase.getReason(code);
			Message message = iapHandler.obtainMessage(10000);
			message.obj = result;
			message.sendToTarget();
		}

		public void onQueryFinish(int code, HashMap arg1) {
			Log.d(TAG, "license finish, status code = " + code);
			Message message = iapHandler.obtainMessage(10002);
			String result = "查询成功,该商品已购买";

			// Code 101 appends the non-blank LeftDay, OrderId and Paycode values. arg1 is read
			// without a null check, so it must be non-null for that code.
			switch (code) {
			case 101:
				String leftday = (String) arg1.get("LeftDay");
				if (leftday != null && leftday.trim().length() != 0) {
					result = result + "," + "剩余时间 ：" + " " + leftday;
				} // end if
				String orderID = (String) arg1.get("OrderId");
				if (orderID != null && orderID.trim().length() != 0) {
					result = result + "," + "OrderID" + " " + "：" + " "
							+ orderID;
				} // end if
				String paycode = (String) arg1.get("Paycode");
				if (paycode != null && paycode.trim().length() != 0) {
					result = result + "," + "Paycode:" + paycode;
				} // end if
				break;
			default:
				result = "查询结果：" + Purchase.getReason(code);

			}
			System.out.println(result);
		}

		@Override
		public void onUnsubscribeFinish(int code) {
			String result = "退订结果：" + Purchase.getReason(code);

			System.out.println(result);
		}
	}

	/*
	 * 支付结果回调，商家应用需要实现 UnipayPayResultListener接口
	 */
	public class PayResultListener implements Utils.UnipayPayResultListener {

		/**
		 * Only logs the paycode, both flags and the error text; nothing else acts on the result.
		 */
		@Override
		public void PayResult(String paycode, int flag, int flag2, String error) {
			Log.v("gltglt", "CU pay requestCode=" + flag + ";flag2:" + flag2
					+ ";code=" + paycode + ";error=" + error);

		}

	}

	/**
	 * Uses stopService with an explicit intent for this class, which ends the service however many
	 * starts are pending. Any exception is ignored.
	 */
	private void stopSelfService() {
		try {
			Intent intent = new Intent(MMPayService.this, MMPayService.class);
			this.stopService(intent);
			Log.v("SMSTimerService", "服务线程自动停止 ");
		} catch (Exception e) {

		}

	}

	@Override
	public void onDestroy() {
		Log.v("MMPayService", "onDestroy........stop.....");
		super.onDestroy();
	}

}
