/*
 * Routes an in-app payment request to one of several channels and reports the outcome to the
 * caller's Handler. One process-wide instance is bound to the latest Activity. init sets up a
 * carrier SDK chosen from the SIM's IMSI, prepares dialog views, records which wallet apps are
 * installed and fetches a config XML in the background. gltPay then loads the order and its
 * available channels on a worker thread and hops to mHandler, which shows the UI for the first
 * channel allowed by paytype. Every channel's callback ends in returnAppMsg. Order, channel and
 * statistics state are static, so init must run before gltPay. The no-argument Handlers bind to
 * the looper of the thread that creates the instance.
 */
package com.tortevio.pay.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.estore.ui.CTEStoreSDKActivity;
import com.tortevio.pay.R;
import com.tortevio.pay.alipay.AliPayHelper;
import com.tortevio.pay.alipay.PartnerConfig;
import com.tortevio.pay.alipay.Result;
import com.tortevio.pay.alipay.Rsa;
import com.tortevio.pay.model.ObjectOfDMInfo;
import com.tortevio.pay.model.ObjectOfOrderInfo;
import com.tortevio.pay.model.ObjectOfSimCardInfo;
import com.tortevio.pay.model.StructOfGetXmlInfo;
import com.tortevio.pay.net.NetworkManager;
import com.tortevio.pay.operpay.ChannelUtil;
import com.tortevio.pay.operpay.TestHandler;
import com.tortevio.pay.smspay.SMSTimerService;
import com.tortevio.pay.util.GltBaseHelper;
import com.tortevio.pay.util.GltConstUtil;
import com.tortevio.pay.util.GltGetPhoneAndSimCardInfo;
import com.tortevio.pay.util.GltInfoExchange;
import com.tortevio.pay.util.GltServerInfoGet;
import com.tortevio.pay.util.InstallApkHelper;
import com.tortevio.pay.util.UtilText;
import com.tortevio.pay.util.XmlAnalyze;
import com.unicom.dcLoader.Utils;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class GltPayUtil {
	static String TAG = "GltPay";
	/** MM计费监听器 */
	public static IAPListener mListener;
	/** SDK提供的统一接口类实例 */
	public static Purchase purchase;
	/**
	 * Created lazily by the getInstance overloads; static, so every caller in the process shares
	 * the same instance and fields.
	 */
	private static GltPayUtil uniqueInstance = null;
	public Activity context;
	private static ObjectOfSimCardInfo objCardinfo;
	/**
	 * Statistics for installed components and per-channel click counts, appended to the result
	 * text by countResult; returnAppMsg replaces it with a fresh object.
	 */
	private static ObjectOfDMInfo objDMInfo = new ObjectOfDMInfo();
	/**
	 * Channels the server offered for the current order, set by setOrderInfo; a null sub-object
	 * means that channel is not offered.
	 */
	private static StructOfGetXmlInfo objPayinfo;
	/**
	 * The order being paid; loaded by runnable, rewritten by setOrderInfo, and given its pay
	 * result by each channel callback.
	 */
	private static ObjectOfOrderInfo orderInfo;
	/**
	 * Reset to true at the start of gltPayUi and cleared once a channel branch is taken; the
	 * Alipay branch sets it back to true when the wallet app cannot be installed.
	 */
	private boolean buttonFlag = true;
	/**
	 * Inserted as-is into the customData slot of the result JSON.
	 */
	public String customData = "";
	/**
	 * The caller's Handler; every outcome is delivered to it as a Message whose Bundle holds
	 * "msg", "json" and "result", or "result" and "paycode" for rewards. It is set by gltPay, so
	 * returnAppMsg needs gltPay to have run first.
	 */
	private Handler handler;

	private AlertDialog adSmsNo;
	private Thread smsPayNoCofirmThread;
	private SmsPayNoCofirmTask smsPayNoCofirmTask;

	public static String goodsDesc;
	public static String initTip = null;
	/**
	 * Channel label written into the result text; cleared after each result.
	 */
	public static String feeWay = null;

	View view;
	View viewBack;
	LayoutInflater inflater;
	View viewSmsNo;
	View viewSmsYes;
	View viewInit;
	View viewSend;
	public WebView myWebView;
	private TextView tvSmsNo;
	private TextView tvSmsPay;
	private TextView tvInit;
	private TextView tvSendSms;
	private Button btnsmsNo;
	private Button btnsmsPayok;
	private Button btnsmsPayCancel;
	private Dialog dlgSmsPay;
	protected ViewDialog vd;

	public Activity getContext() {
		return context;
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	private GltPayUtil() {
	}

	private GltPayUtil(Activity context) {
		this.context = context;
	}

	/**
	 * May return an instance whose context is still null when no Activity-taking overload has been
	 * called yet.
	 */
	public static GltPayUtil getInstance() {
		if (uniqueInstance == null) {
			uniqueInstance = new GltPayUtil();
		}
		return uniqueInstance;
	}

	/**
	 * Rebinds the shared instance to the Activity passed whenever it differs, so dialogs and
	 * services always use the caller's most recent Activity.
	 */
	public static GltPayUtil getInstance(Activity context) {
		if (uniqueInstance == null) {
			uniqueInstance = new GltPayUtil(context);
		}
		if (uniqueInstance.getContext() == null
				|| uniqueInstance.getContext() != context) {
			uniqueInstance.setContext(context);
		}
		Log.e("[unique]", uniqueInstance + "|" + uniqueInstance.getContext()
				+ "|" + context);
		return uniqueInstance;
	}

	private String thAppid, thUid, thChannel;

	/**
	 * The ids are stored before the thread starts so InitTask reads them; initPay runs
	 * synchronously on the calling thread, while the config request runs on a new thread.
	 */
	public void init(String appid, String uid, String channel) {
		this.thAppid = appid;
		this.thUid = uid;
		this.thChannel = channel;
		InitTask rt = new InitTask();
		initPay();
		new Thread(rt).start();
	}

	class InitTask implements Runnable {
		@Override
		public void run() {
			// Any exception from parsing, including one caused by a missing or malformed reply, is
			// only logged, so init itself never fails from this step.
			String strXml = GltServerInfoGet.regu(context, thAppid, thUid,
					thChannel);
			try {
				XmlAnalyze.cfgXmlParser(new StringReader(strXml));
			} catch (Exception e) {
				Log.e("cfg", e.toString());
			}
		}
	}

	NetworkManager http = null;
	boolean smsFlag = true;
	boolean isBinderFlag = false;

	/**
	 * Sets up the carrier SDK, inflates the dialogs reused later, and creates the NetworkManager
	 * that setOrderInfo and the save calls depend on.
	 */
	private void initPay() {

		initOperPay();

		inflater = LayoutInflater.from(context);
		viewInit = inflater.inflate(R.layout.uiinit, null); // 通过LayoutInflater来加载一个xml的布局文件作为一个View对象
		viewSmsNo = inflater.inflate(R.layout.returndialog, null);
		viewSmsYes = inflater.inflate(R.layout.returndialog, null);
		tvInit = (TextView) viewInit.findViewById(R.id.tvdialog3);
		pbInit = (ProgressBar) viewInit.findViewById(R.id.pbinit);

		btnsmsNo = (Button) viewSmsNo.findViewById(R.id.btnDialogK);
		tvSmsNo = (TextView) viewSmsNo.findViewById(R.id.tvsms);

		InstallApkHelper mspHelper = new InstallApkHelper(context);
		// Builds installed_component from the two checks: both apps present gives
		// "Aliapay,Unionpay", only the first gives "Aliapay", only the second gives "Unionpay".
		if (mspHelper.checkApkIsInstalled("com.alipay.android.app")) {
			objDMInfo.setInstalled_component("Aliapay");
		}
		if (mspHelper.checkApkIsInstalled("com.unionpay.uppay")) {
			if (objDMInfo.getInstalled_component() != null
					&& objDMInfo.getInstalled_component().indexOf("Aliapay") != -1) {
				objDMInfo.setInstalled_component(objDMInfo
						.getInstalled_component() + "," + "Unionpay");
			} else {
				objDMInfo.setInstalled_component("Unionpay");
			}
		}
		objCardinfo = GltGetPhoneAndSimCardInfo.getPhAndSimInfo(context);
		http = new NetworkManager(context);
	}

	private void initOperPay() {
		objCardinfo = GltGetPhoneAndSimCardInfo.getPhAndSimInfo(context);
		if (objCardinfo.getImsiNum() != null && objCardinfo.getImsiNum().length() > 0) {
			// The first five IMSI digits are the mobile country and network code. The first three
			// prefixes initialise the Purchase SDK and the other two the Utils pay SDK; any other
			// prefix sets up no carrier SDK.
			String subImsi = objCardinfo.getImsiNum().substring(0, 5);
			if ("46000".equals(subImsi) || // 中移动代码
					"46002".equals(subImsi) || // 中移动代码
					"46007".equals(subImsi)) { // 中移动代码
				// TestHandler receives the init result that IAPListener.onInitFinish posts as
				// message 10000.
				TestHandler iapHandler = new TestHandler(context);
				mListener = new IAPListener(context, iapHandler);
				purchase = Purchase.getInstance();
				// Failures from setAppInfo and init are printed and swallowed, so the branch
				// always completes even if the SDK is left uninitialised.
				try {
					purchase.setAppInfo(GltConstUtil.MM_AppId,
							GltConstUtil.MM_AppKey);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					purchase.init(context, mListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ("46001".equals(subImsi) || "46006".equals(subImsi)) {// 中联通代码
				Utils.getInstances().init(context, GltConstUtil.Uni_AppId,
						GltConstUtil.Uni_CpCode, GltConstUtil.Uni_CpId,
						GltConstUtil.Uni_Company, GltConstUtil.Uni_Phone,
						GltConstUtil.Uni_AppName, new PayResultListener());
			}
		}

	}

	/**
	 * Runs on the worker thread started by gltPay and makes network calls. It returns true only
	 * when both the server reply and its conversion are non-null. As side effects it clears
	 * smsFlag when no SMS channel exists and replaces orderInfo with the price-adjusted order.
	 */
	private boolean setOrderInfo() {
		boolean result = false;
		StructOfGetXmlInfo netXmlInfo = GltServerInfoGet.gltXmlServiceInfoGet(
				http, orderInfo, objCardinfo, isDebug);
		if (netXmlInfo != null) {
			objPayinfo = GltInfoExchange.xmlInfoExchange(netXmlInfo,
					objCardinfo, orderInfo);
			if (objPayinfo != null) {
				if (objPayinfo.getMsgPay() == null) {
					smsFlag = false;
				}
				orderInfo = GltInfoExchange.FeeWayPriceChange(objPayinfo,
						orderInfo);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Builds the order string, appends an RSA signature and the sign type, then pays on a new
	 * thread. AliPay.pay returns the result string, so it runs off the caller's thread, and that
	 * string is posted to aliPayHandler with what = 1. A failure while building or signing shows
	 * an alert instead and reports nothing to the caller.
	 */
	private void aliPayProce() {
		try {
			Log.i("ExternalPartner", "onItemClick");
			String info = AliPayHelper.getAliOrderInfo(orderInfo);
			String sign = Rsa.sign(info, PartnerConfig.PRIVATE);
			// The single-argument encode uses the platform default charset.
			sign = URLEncoder.encode(sign);
			info += "&sign=\"" + sign + "\"&" + AliPayHelper.getSignType();

			Log.i("ExternalPartner", "start pay");
			// start the pay.
			Log.i(TAG, "info = " + info);

			// A final copy lets the anonymous thread capture the signed string; inside this block
			// it hides the orderInfo field.
			final String orderInfo = info;
			new Thread() {
				public void run() {
					AliPay alipay = new AliPay(context, aliPayHandler);

					String result = alipay.pay(orderInfo);

					Log.i(TAG, "result = " + result);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					aliPayHandler.sendMessage(msg);
				}
			}.start();

		} catch (Exception e1) {
			int icoid = android.R.drawable.ic_dialog_alert;
			GltBaseHelper.showDialog(
					context,
					"提示",
					context.getResources().getString(
							R.string.order_sign_failed), icoid);
		}
	}

	/**
	 * Driven by SmsPayNoCofirmTask. arg1 1 updates the progress text. arg1 0 stops the task,
	 * closes the progress dialog and reports code "1", first showing a dialog when get_result is
	 * "1" and reporting only when its button is clicked. Any other arg1 reports failure, with a
	 * default text when obj is null.
	 */
	private Handler mSmsNoCofirmHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (1 == msg.arg1) {
				String retMsg = (String) msg.obj;
				tvSendSms.setText(retMsg);
			} else if (msg.arg1 == 0) {
				// Nulling the task and thread references lets the next smsFeeWayAction start with
				// fresh ones.
				if (!smsPayNoCofirmThread.isInterrupted()) {
					smsPayNoCofirmThread.interrupt();
					if (smsPayNoCofirmTask != null) {
						smsPayNoCofirmTask = null;
					}
					smsPayNoCofirmThread = null;
				}
				pbSmsSend = null;
				MyProgressDialog.dismiss(smsDialog);
				final String retMsg = (String) msg.obj;
				feeWay = "SMS";
				if ("1".equals(objPayinfo.getMsgPay().getGet_result())) {
					tvSmsNo.setText(retMsg);
					adSmsNo = GltBaseHelper.showOKDialog(context, viewSmsNo);
					adSmsNo.show();
					btnsmsNo.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							adSmsNo.dismiss();
							returnAppMsg(retMsg, "1", "sms");
						}
					});
				} else {
					returnAppMsg(retMsg, "1", "sms");
				}
				dlgSmsPay.dismiss();
			} else {
				if (!smsPayNoCofirmThread.isInterrupted()) {
					smsPayNoCofirmThread.interrupt();
					if (smsPayNoCofirmTask != null) {
						smsPayNoCofirmTask = null;
					}
					smsPayNoCofirmThread = null;
				}
				MyProgressDialog.dismiss(smsDialog);
				String retMsg = (String) msg.obj;
				if (null == retMsg) {
					retMsg = "未知异常，支付失败。";
				}
				feeWay = "SMS";
				String code;
				if (msg.arg1 == 0) {
					code = "1";
				} else {
					code = "0";
				}
				returnAppMsg(retMsg, code, "sms");
				dlgSmsPay.dismiss();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Posts a waiting message, sleeps a fixed 10 000 ms, fills the progress bar and then posts the
	 * completion text; no other signal shortens or ends the wait.
	 */
	private class SmsPayNoCofirmTask implements Runnable {
		private String showMsg = "";
		private String retMsg = "";

		public SmsPayNoCofirmTask() {
		}

		@Override
		public void run() {
			showMsg = "请稍等，正在进行支付中...";
			GltBaseHelper.SendHanderMsg(mSmsNoCofirmHandler, 1, showMsg);
			GltBaseHelper.ThreadSleep(10000);
			pbSmsSend.setProgress(pbSmsSend.getMax());
			retMsg = "尊敬的用户，您已完成支付，谢谢。";
			GltBaseHelper.SendHanderMsg(mSmsNoCofirmHandler, 0, retMsg);
		}

	}

	/**
	 * Runs when the SMS dialog's OK button is clicked. It records the order with the channel's
	 * service number and command on the server, starts SMSTimerService with how many messages to
	 * send and the SMS channel object, then starts the waiting task that ends the flow.
	 */
	public void smsFeeWayAction() {
		viewSend = inflater.inflate(R.layout.smssend, null); // 通过LayoutInflater来加载一个xml的布局文件作为一个View对象
		pbSmsSend = (ProgressBar) viewSend.findViewById(R.id.pbsmssend);
		tvSendSms = (TextView) viewSend.findViewById(R.id.tvdialog5);
		smsDialog = MyProgressDialog.show(context, "交易正在处理中...", true, false);
		int smsPayCount = getSmsPayCount(orderInfo.getGoodsPrice(),
				orderInfo.getSmsPrice());
		GltServerInfoGet.saveSmsOrdersInfo(http, orderInfo,
				objCardinfo.getImsiNum(), objPayinfo.getMsgPay().getSpno(),
				objPayinfo.getMsgPay().getCmd(), isDebug);
		Intent smsDoservice = new Intent(context.getApplicationContext(),
				SMSTimerService.class);
		smsDoservice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putString("type", "0");
		bundle.putInt("num", smsPayCount);
		bundle.putSerializable("sms", objPayinfo.getMsgPay());
		smsDoservice.putExtras(bundle);
		context.startService(smsDoservice);

		smsPayNoCofirmTask = new SmsPayNoCofirmTask();
		smsPayNoCofirmThread = new Thread(smsPayNoCofirmTask);
		smsPayNoCofirmThread.start();

	}

	/**
	 * Ceiling division of the integer parts: "10.00" and "4.00" give 10 % 4 = 2, so 10 / 4 + 1 = 3
	 * messages; "8.00" and "4.00" give 2. It returns 0 for null or "0.00" input. Both strings need
	 * a decimal point, and digits after it are dropped.
	 */
	private int getSmsPayCount(String orderAmt, String chanelMaxAmt) {
		int payCount = 0;
		if (orderAmt == null || chanelMaxAmt == null || "0.00".equals(chanelMaxAmt)
				|| "0.00".equals(orderAmt)) {
			return payCount;
		}
		int orderamt = Integer.valueOf(orderAmt.substring(0,
				orderAmt.indexOf(".")));
		int channelmaxamt = Integer.valueOf(chanelMaxAmt.substring(0,
				chanelMaxAmt.indexOf(".")));
		if (orderamt % channelmaxamt == 0) {
			payCount = orderamt / channelmaxamt;
		} else {
			payCount = orderamt / channelmaxamt + 1;
		}
		return payCount;
	}

	/**
	 * Defaults payResult to "0". Status "9000" with success="true" in the raw string gives "1",
	 * status "6001" gives "-1", and anything else stays "0". The status is stored as the flag and
	 * saved with type "4" before the caller is told. An exception anywhere is printed, and the
	 * caller then gets no message.
	 */
	private Handler aliPayHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				String rs = (String) msg.obj;
				Result result = new Result(rs);
				String rsFlag = result.getResultStatus();
				feeWay = "Aliapay";
				orderInfo.setPayResult("0");
				switch (msg.what) {
				case 1:
					try {
						if (rsFlag.equals("9000")
								&& rs.indexOf("success=\"true\"") != -1) {
							orderInfo.setPayResult("1");
						} else if (rsFlag.equals("6001")) {
							orderInfo.setPayResult("-1");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
				orderInfo.setPayResultFlag(rsFlag);
				GltServerInfoGet.saveOrdersInfo(http, orderInfo, "4", isDebug);
				returnAppMsg("alipay res:" + orderInfo.getPayResult()
						+ ",flag:" + rsFlag, orderInfo.getPayResult(),
						"alipay");
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	private static long curtime;
	private ProgressBar pbSmsSend;
	private ProgressBar pbInit;
	private String strOrder;
	private String excutFlag = "0";
	private String paytype = "0";
	private String isDebug = "0";
	private Dialog smsDialog;
	private Dialog rewardDialog;
	private Dialog szhDialog;
	private Dialog pd;
	private Dialog initDialog;

	/**
	 * Stores the arguments in fields that runnable and mHandler read later. A null or empty
	 * paytype becomes "0", which lets any offered channel match. Otherwise "1" selects SMS, "4"
	 * carrier billing, "2" Alipay and "6" the web page.
	 */
	public void gltPay(Handler tHandler, String tExcutFalg, String tStrOrder,
			String tIsDebug, String tPaytype) {
		handler = tHandler;
		excutFlag = tExcutFalg;
		isDebug = tIsDebug;
		strOrder = tStrOrder;
		paytype = tPaytype == null || "".equals(tPaytype) ? "0" : tPaytype;
		new Thread(runnable).start();
	}

	/**
	 * Runs on a worker thread because loading the order and its channels uses the network; either
	 * failure reports "0" to the caller straight from this thread.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			orderInfo = GltServerInfoGet.getOrderInfo(strOrder, context);
			if (orderInfo == null) {
				returnAppMsg("失败，订单信息获取失败", "0", "");
			} else {
				orderInfo.setMchannel(ChannelUtil.LoadChannelID(context));
				orderInfo.setPaytype(paytype);
				if (setOrderInfo() == false) {
					returnAppMsg("失败，订单信息获取失败", "0", "");
				} else {
					// UI work is handed to mHandler so dialogs are created on the looper that owns
					// it rather than on this worker thread.
					mHandler.sendEmptyMessage(0);
				}
			}
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			gltPayUi(handler, excutFlag, strOrder, isDebug, paytype);
		}
	};

	/**
	 * Shows the UI for the first matching branch: rewards, SMS, carrier, Alipay, then the web
	 * page. A call within 3000 ms of the last accepted one is dropped without notifying the
	 * caller; for example, an accepted call at t = 1000 makes a call at t = 3500 (gap 2500) return
	 * early. curtime is static, so the window spans every order.
	 */
	private void gltPayUi(Handler handler, String excutFlag, String strOrder,
			String isDebug, String paytype) {

		buttonFlag = true;
		int icoid = -1;

		// 3秒内的重复请求直接忽略
		if (curtime > 0 && (System.currentTimeMillis() - curtime) <= 3000) {
			Log.i("[initui]", curtime + "|"
					+ (System.currentTimeMillis() - curtime));
			return;
		} else {
			curtime = System.currentTimeMillis();
		}

		if (orderInfo.getRequestType() != null
				&& orderInfo.getRequestType().equals("rewards")) {
			String ret = GltServerInfoGet.getRewards(http, orderInfo, isDebug);
			int i_result = -101;
			// Any non-empty reply counts as success (101); a null or empty reply gives -101, and
			// the reply itself is sent as paycode.
			if (ret != null && !ret.equals("")) {
				i_result = 101;
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("result", i_result);
			data.putString("paycode", ret);
			msg.setData(data);
			handler.sendMessage(msg);
		} else if (objPayinfo.getMsgPay() != null && buttonFlag && ("0".equals(paytype) || paytype.equals("1"))) {
			objDMInfo.setSms_click_num(objDMInfo.getSms_click_num() + 1);
			view = inflater.inflate(R.layout.dialogsms, null); // 通过LayoutInflater来加载一个xml的布局文件作为一个View对象
			tvSmsPay = (TextView) view.findViewById(R.id.tvdialog3);
			tvSmsPay.setText(objPayinfo.getMsgPay().getPay_tip());
			btnsmsPayok = (Button) view.findViewById(R.id.butsmsok);
			btnsmsPayCancel = (Button) view.findViewById(R.id.butsmscancel);
			dlgSmsPay = GltBaseHelper.showOKDialog(context, view);
			dlgSmsPay.show();

			buttonFlag = false;
			btnsmsPayok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					smsFeeWayAction();
				}
			});
			btnsmsPayCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dlgSmsPay.dismiss();
				}
			});
		} else if (objPayinfo.getOperPay() != null && buttonFlag && ("0".equals(paytype) || paytype.equals("4"))) {
			// Integer division of the fee by 100: a fee of "250" gives 2, and the fraction is
			// dropped.
			int price = UtilText.StrToInt(objPayinfo.getOperPay().getFee()) / 100;
			buttonFlag = false;
			// oper "1" uses the Purchase SDK, "2" the Utils pay SDK and "3" CTEStoreSDKActivity;
			// any other value does nothing after buttonFlag is cleared.
			if ("1".equals(objPayinfo.getOperPay().getOper())) {
				try {
					String str = purchase.order(context, objPayinfo
							.getOperPay().getPaycode(), UtilText
							.StrToInt(objPayinfo.getOperPay().getNum()),
							orderInfo.getOrderId(), true, mListener);
					if (str == null)
						returnAppMsg("支付失败", "0", "");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else if ("2".equals(objPayinfo.getOperPay().getOper())) {
				// The order id is replaced with a new one before paying, so the saved order and
				// the returned JSON carry this id.
				String cuOrder = UtilText.getUniOrderId();
				orderInfo.setOrderId(cuOrder);
				Utils.getInstances().setBaseInfo(context, true, false,
						GltConstUtil.Uni_Notify_Url);
				Utils.getInstances().pay(
						context,
						objPayinfo.getOperPay().getPaycode(),
						GltConstUtil.Uni_CustomCode,
						orderInfo.getGoodsName(),
						price + "",
						cuOrder,
						orderInfo.getAppid() + "_" + orderInfo.getUid(),
						Utils.VacMode.single, new PayResultListener());
			} else if ("3".equals(objPayinfo.getOperPay().getOper())) {
				Intent intent = new Intent();
				intent.setClass(context, CTEStoreSDKActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("appcode", objPayinfo.getOperPay().getPaycode()); // 计费代码
				bundle.putString("channelId", orderInfo.getChannel());// 渠道号
				bundle.putBoolean("ScreenHorizontal", false);
				bundle.putString("chargeName", orderInfo.getGoodsName());
				bundle.putInt("priceType", 0);
				bundle.putString("price", price + ""); // 计费代码对应的金额
				bundle.putString("requestId", orderInfo.getOrderId());
				intent.putExtras(bundle);
				// The outcome comes back through the host Activity's onActivityResult with request
				// code 0, not through this class.
				context.startActivityForResult(intent, 0);
			}
		} else if (objPayinfo.getAliPay() != null && buttonFlag && ("0".equals(paytype) || paytype.equals("2"))) {
			objDMInfo
					.setAlipay_click_num(objDMInfo.getAlipay_click_num() + 1);
			buttonFlag = false;
			InstallApkHelper mspHelper = new InstallApkHelper(context);
			// A failed install re-enables buttonFlag and ends the branch without reporting to the
			// caller.
			if (!mspHelper.installApkToMobile(
					"alipay_msp.apk",
					"com.alipay.android.app")) {
				buttonFlag = true;
			} else {
				if (!AliPayHelper.checkParnerInfo()) {
					icoid = R.drawable.infoicon;
					GltBaseHelper.showDialog(context, "提示", "缺少partner或者seller",
							icoid);
				} else {
					aliPayProce();
				}
			}

		} else if (!("0".equals(paytype)) && !paytype.equals("5") && ("0".equals(paytype)|| paytype.equals("6"))) {
			String invoice = orderInfo.getOrderId();
			String amount = orderInfo.getGoodsPrice();
			// The bracketed placeholders are replaced with the goods price and the order id.
			String url = GltConstUtil.SERVER_URL + "mopay?amount=[Amount]&invoice=[Invoice]";
			url = url.replace("[Amount]", amount);
			url = url.replace("[Invoice]", invoice);

			vd = new ViewDialog(context);
			// The no-title feature must be requested before setContentView adds the content.
			vd.requestWindowFeature( Window.FEATURE_NO_TITLE );
			vd.show();
			vd.setContentView(R.layout.webview);

			myWebView = (WebView) vd.findViewById(R.id.webview);

			WebSettings webSettings = myWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);

			// Returning true after loadUrl keeps every link inside this WebView instead of handing
			// it to another app.
			myWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});

			// Back first steps back through the page history. With no history left it reports a
			// cancelled order and returns false, so the key still reaches the dialog.
			myWebView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& ((WebView) v).canGoBack()) {
							((WebView) v).goBack();
							return true;
						} else if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下返回键
							returnAppMsg("失败，订单取消", "0", "");
							return false;
						}
					}
					return false;
				}
			});

			// Page JavaScript reaches WebAppInterface through the global name "Android".
			myWebView.addJavascriptInterface(new WebAppInterface(context, vd),
					"Android");

			myWebView.loadUrl(url);
		}
	};

	/**
	 * Callback for the Purchase SDK. Only billing results are reported to the caller; init results
	 * go to the supplied Handler, and query and unsubscribe results are only printed.
	 */
	public class IAPListener implements OnPurchaseListener {

		private final String TAG = "IAPListener";

		private Handler iapHandler;

		public IAPListener(Context context, Handler iapHandler) {
			this.iapHandler = iapHandler;
		}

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

			// Codes 102 and 104 count as success and everything else sets "0". On a success code
			// with a null map, payResult keeps its earlier value.
			if (code != 102 && code != 104) {
				result = "订购结果：" + Purchase.getReason(code);
				orderInfo.setPayResult("0");
			} else if (arg1 != null) {
				String leftday = (String) arg1.get("LeftDay");
				if (leftday != null && leftday.trim().length() != 0) {
					result += ",剩余时间 ： " + leftday;
				}
				String orderID = (String) arg1.get("OrderId");
				if (orderID != null && orderID.trim().length() != 0) {
					result += ",OrderID ： " + orderID;
				}
				String paycode = (String) arg1.get("Paycode");
				if (paycode != null && paycode.trim().length() != 0) {
					result += ",Paycode:" + paycode;
				}
				String tradeID = (String) arg1.get("TradeID");
				if (tradeID != null && tradeID.trim().length() != 0) {
					result += ",tradeID:" + tradeID;
				}
				String ordertype = (String) arg1
						.get("OrderType");
				if (tradeID != null && tradeID.trim().length() != 0) {
					result += ",ORDERTYPE:" + ordertype;
				}
				orderInfo.setPayResult("1");
			}
			orderInfo.setPayResultFlag(code + "");
			// Saved with type "1" and debug flag "0", using a new NetworkManager rather than the
			// shared http field.
			GltServerInfoGet.saveOrdersInfo(new NetworkManager(context),
					orderInfo, "1", "0");
			returnAppMsg("CM pay:" + orderInfo.getPayResult() + ",flag:"
					+ orderInfo.getPayResultFlag(), orderInfo.getPayResult(),
					"oper");
		}

		/**
		 * Forwards the SDK's reason text to iapHandler as message 10000 on that handler's looper.
		 */
		public void onInitFinish(int code) {
			Log.d(TAG, "Init finish, status code = " + code);
			Message message = iapHandler
					.obtainMessage(10000);
			String result = "CM初始化结果：" + Purchase.getReason(code);
			message.obj = result;
			message.sendToTarget();
		}

		public void onQueryFinish(int code, HashMap arg1) {
			Log.d(TAG, "license finish, status code = " + code);
			String result = "查询成功,该商品已购买";
			if (code == 101) {
				String leftday = (String) arg1.get("LeftDay");
				if (leftday != null && leftday.trim().length() != 0) {
					result += ",剩余时间 ： " + leftday;
				}
				String orderID = (String) arg1.get("OrderId");
				if (orderID != null && orderID.trim().length() != 0) {
					result += ",OrderID ： " + orderID;
				}
				String paycode = (String) arg1.get("Paycode");
				if (paycode != null && paycode.trim().length() != 0) {
					result += ",Paycode:" + paycode;
				}

			} else {
				result = "查询结果：" + Purchase.getReason(code);
			}
			System.out.println(result);
		}

		public void onUnsubscribeFinish(int code) {
			String result = "退订结果：" + Purchase.getReason(code);
			System.out.println(result);
		}

	}

	/**
	 * 计费回调.
	 */
	public class PayResultListener implements Utils.UnipayPayResultListener {
		@Override
		public void PayResult(String paycode, int flag, int flag2, String error) {
			if (1 == flag) {
				orderInfo.setPayResult("1");
			} else if (3 == flag) {
				orderInfo.setPayResult("-1");
			} else {
				orderInfo.setPayResult("0");
			}
			orderInfo.setPayResultFlag(flag2 + "");
			GltServerInfoGet.saveOrdersInfo(new NetworkManager(context),
					orderInfo, "2", "0");
			Log.v("gltglt", "CU pay requestCode=" + flag + ";flag2:" + flag2
					+ ";code=" + paycode + ";error=" + error);
			returnAppMsg("CU pay:" + orderInfo.getPayResult() + ",flag:"
					+ orderInfo.getPayResultFlag(), orderInfo.getPayResult(),
					"oper");
		}
	}

	/**
	 * Fills the JSON template by placeholder substitution. Price is sent in cents: "6.00" becomes
	 * 600.0 and then 600. replaceAll treats "$" and "\" in a replacement value as special, so
	 * values holding them are not inserted literally. The statistics and labels are reset only
	 * when no exception occurs first.
	 */
	private void returnAppMsg(String msg, String payResult, String payWay) {
		int i_result = 0;
		String json = "{\"payResult\": \"[payResult]\", \"payWay\":\"[payWay]\", \"price\":\"[price]\", \"payOrder\":\"[payOrder]\", \"customData\":\"[customData]\"}";
		json = json.replaceAll("\\[payResult\\]", payResult).replaceAll(
				"\\[payWay\\]", payWay);
		try {
			Float p = Float.parseFloat(orderInfo.getGoodsPrice()) * 100;
			json = json.replaceAll("\\[price\\]", Math.round(p) + "");
			json = json.replaceAll("\\[payOrder\\]", orderInfo.getOrderId());

			json = json.replaceAll("\\[customData\\]", customData);

			Log.v("gltglt", "returnAppMsg=" + msg);
			Log.v("gltglt", "json=" + json);
			objDMInfo = new ObjectOfDMInfo();
			feeWay = "";
			goodsDesc = "";
			initTip = "";
			Log.v("gltglt", "return-msg000=" + msg);
		} catch (Exception e) {
			Log.e("gltglt", "error+");
			Log.v("gltglt", "return-msg111=" + msg);
			Log.v("gltglt", "return-json=" + json);
		}

		// Removes every literal "null" from the text, including the word produced by appending
		// null fields.
		msg = countResult(msg).replaceAll("null", "");

		if (payResult != null && payResult.equals("1")) {
			i_result = -1;
		}
		// For any numeric payResult the parsed value replaces the earlier one ("1" gives 1, "-1"
		// gives -1). Only a null or non-numeric value keeps the previous result, which is 0 unless
		// payResult was "1".
		try {
			i_result = Integer.parseInt(payResult);
		} catch (Exception e) {
		}
		Message mesg = new Message();

		Bundle b = new Bundle();
		b.putString("msg", msg);
		b.putString("json", json);
		b.putInt("result", i_result);
		mesg.setData(b);
		handler.sendMessage(mesg);
	}

	/**
	 * Output format:
	 * msg#pay_type:X|installed_component:Y|component_click_num:sms,alipay,uppay|new_install:N.
	 */
	private String countResult(String msg) {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(msg).append("#");
		strBuilder.append("pay_type:").append(feeWay).append("|");
		strBuilder.append("installed_component:")
				.append(objDMInfo.getInstalled_component()).append("|");
		strBuilder
				.append("component_click_num:")
				.append(objDMInfo.getSms_click_num())
				.append(",").append(objDMInfo.getAlipay_click_num()).append(",")
				.append(objDMInfo.getUpPay_click_num()).append("|");
		strBuilder.append("new_install:").append(objDMInfo.getNew_install());
		return strBuilder.toString();
	}
}
