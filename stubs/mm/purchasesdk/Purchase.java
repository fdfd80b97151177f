// Stand-in for the China Mobile MM billing SDK: no network, no real billing. It answers
// "not paid" (401) unless a test calls setPaid(true), then "ordered" (102). Results are
// posted to the main looper, as the real SDK reports on the UI thread.
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public class Purchase {
	private static Purchase instance;
	private static boolean paid = false;
	private String appId;
	private String appKey;

	public static synchronized Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void init(Context context, final OnPurchaseListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onInitFinish(100);
			}
		});
	}

	public String order(Context context, String paycode, int num, String orderId,
			boolean showDialog, final OnPurchaseListener listener) {
		final String tradeId = UUID.randomUUID().toString();
		final int code = paid ? 102 : 401;
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("Paycode", paycode);
		map.put("OrderId", orderId);
		map.put("TradeID", tradeId);
		map.put("OrderType", "0");
		map.put("LeftDay", "0");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onBillingFinish(code, map);
			}
		});
		return tradeId;
	}

	public static String getReason(int code) {
		switch (code) {
		case 100:
			return "初始化成功";
		case 101:
			return "查询成功";
		case 102:
			return "订购成功";
		case 104:
			return "已订购";
		case 401:
			return "订购未完成";
		default:
			return "未知错误";
		}
	}
}
