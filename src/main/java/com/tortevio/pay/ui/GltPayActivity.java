/*
 * Runs a payment flow for an order passed in the launching intent and returns the outcome to the
 * caller through setResult. onCreate reads the extras and initialises the carrier billing SDK that
 * matches the SIM. It then starts a worker Runnable (InitTask, RewardTask or QueryTask), which
 * posts coded messages to a main-thread Handler; on the final code the handler calls gltPayInitUI,
 * which picks SMS, carrier, Alipay or prepaid-card payment from the server-supplied objPayinfo and
 * paytype. Each channel's callback writes the outcome onto orderInfo, saves it through
 * GltServerInfoGet.saveOrdersInfo with a channel code, and ends in returnAppMsg, which builds the
 * msg and json extras and finishes. Static fields such as objDMInfo, paytype and curtime outlive
 * one instance and carry counters and settings between launches.
 */
package com.tortevio.pay.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.tortevio.pay.model.StructOfResultXml;
import com.tortevio.pay.net.NetworkManager;
import com.tortevio.pay.operpay.ChannelUtil;
import com.tortevio.pay.operpay.IAPHandler;
import com.tortevio.pay.smspay.SMSTimerService;
import com.tortevio.pay.uppay.GltUpPayInterface;
import com.tortevio.pay.uppay.UpPayHelper;
import com.tortevio.pay.util.GltBaseHelper;
import com.tortevio.pay.util.GltConstUtil;
import com.tortevio.pay.util.GltGetPhoneAndSimCardInfo;
import com.tortevio.pay.util.GltInfoExchange;
import com.tortevio.pay.util.GltServerInfoGet;
import com.tortevio.pay.util.InstallApkHelper;
import com.tortevio.pay.util.UtilText;
import com.unicom.dcLoader.Utils;

import java.net.URLEncoder;
import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

/**
 * Glt支付主页面
 */
public class GltPayActivity extends Activity implements OnClickListener {
	/**
	 * common info define
	 */
	static String TAG = "GltPayActivity";
	private static final int WAIT_TIME = 200;
	/**
	 * Time of the last gltPayInitUI run. It is static, so the 3000 ms guard there also spans
	 * separate launches of this activity.
	 */
	private static long curtime = 0;
	private static long curtimeth = 0;
	private static String msgSendState = "doing";

	LayoutInflater inflater;
	private Intent itent;
	/**
	 * Usage statistics (installed clients, per-channel click counts) that countResult appends to
	 * the returned msg. Static, and replaced with a fresh object at the end of every returnAppMsg
	 * call.
	 */
	private static ObjectOfDMInfo objDMInfo = new ObjectOfDMInfo();
	public static String initTip = null;
	/**
	 * Channel label set by the result handlers and read by countResult as pay_type; returnAppMsg
	 * clears it.
	 */
	public static String feeWay = null;
	/**
	 * Forwarded to every GltServerInfoGet call. Whenever extras are present, the default is
	 * overwritten by the "isDebug" extra, even when that extra is null.
	 */
	public static String isDebug = "1";
	/**
	 * Channel selector used by gltPayInitUI: "0" allows any channel, while "1", "4", "2" and "5"
	 * restrict it to SMS, carrier, Alipay and prepaid card. Static and only overwritten when the
	 * extra is present, so otherwise an earlier launch's value stays.
	 */
	public static String paytype = "0";
	public String customData = "";

	/**
	 * web service info
	 */
	private static ObjectOfSimCardInfo objCardinfo;
	/**
	 * Channel configuration that InitTask builds from the server reply. It is null until InitTask
	 * posts code 0, and both gltPayInitUI and onClick dereference it.
	 */
	private StructOfGetXmlInfo objPayinfo;

	/**
	 * common progress info
	 */
	private ProgressDialog dlgSmsPayProceBar;
	private Dialog dlgSmsPay;
	private ProgressDialog dlgWaitInitProceBar;
	private Builder dlgMsgSend;
	private AlertDialog dlgSmsSend;
	private Dialog smsDialog;
	private String phoneNum;

	NetworkManager http = null;
	// 支付按钮
	private ImageButton gMessagePayButton, alixPayButton, upPayButton;

	// 支付提示内容
	private TextView gMessageConfirmMessageTextView, gPaySumValueTextView, gOrdNumberValueTextView,
			gOrdTimeValueTextView, gGoodNameValueTextView, gGoodPriceValueTextView, gGoodDescValueTextView;
	private TextView gTransactionProgressingTextView, gPaySelectTextView;

	// 界面显示动画
	private LinearLayout gGoodsInfoLayout;
	private TextView gPaySumLabelTextView, gOrdNumberLabelTextView, gOrdTimeLabelTextView, gGoodNameLabelTextView,
			gGoodPriceLabelTextView;
	private ImageButton gPayInfoViewButton2;
	private Button gCashierCancelButton;

	protected Dialog initDialog, rewardDialog, szhDialog;
	private TextView gCashierDisplayTextView, tvInit, tvSendSms, tvSmsPay, tvSmsYes, tvSmsNo;
	private ProgressBar pbInit, pbSmsSend;
	private Button btnsmsPayok, btnsmsPayCancel, keyBackY, keyBackN, btnsmsYes, btnsmsNo;
	private AlertDialog adInit, adTest;
	// dialog
	private AlertDialog adSmsYES, keyBack, adSmsNo;
	/**
	 * Cleared by InitTask when the server reply offers no SMS channel.
	 */
	boolean smsFlag = true;
	/**
	 * Re-entry guard for the payment buttons. A flow clears it when it starts; it is set again
	 * when a dialog is cancelled in onClick, a client install fails, or upHandler receives a
	 * reply.
	 */
	private boolean buttonFlag = true;
	// dialog的view实例化
	View view, viewInit, viewSmsYes, viewSmsNo, viewBack, viewSend;

	boolean isBinderFlag = false;

	/**
	 * common order info define
	 */
	private String strOrderInfo;
	private ObjectOfOrderInfo orderInfo;
	/**
	 * Paycode fetched by RewardTask; gltPayInitUI hands it back as the "paycode" extra.
	 */
	private String rwret;

	/**
	 * async task define
	 */
	private RewardTask rewardTask;
	private Thread rewardThread;

	private InitTask initTask;
	private Thread initThread;
	private QueryTask queryTask;
	private Thread queryThread;
	private SmsPayNoCofirmTask smsPayNoCofirmTask;
	private Thread smsPayNoCofirmThread;

	/**
	 * Sms pay need define
	 */
	private static StructOfResultXml objResultInfo;

	/**
	 * OperPay CM need define
	 */
	private IAPListener mListener;
	/**
	 * SDK singleton set in initOperPay only for the first IMSI prefix group; carrier orders with
	 * oper "1" go through it.
	 */
	public static Purchase purchase = null;
	public static String goodsDesc = null;

	/**
	 * Dispatches on the "excutFlag" extra. "0" loads the order, sets channel and paytype,
	 * initialises the carrier SDK and starts RewardTask or InitTask. "1" starts QueryTask and "2"
	 * does nothing. Any other value loads the order and either answers a rewards request at once
	 * or starts InitTask. Without extras, failure is returned immediately.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.blank);

		inflater = LayoutInflater.from(this);
		viewInit = inflater.inflate(R.layout.uiinit, null);
		viewSmsNo = inflater.inflate(R.layout.returndialog, null);
		viewSmsYes = inflater.inflate(R.layout.returndialog, null);

		// These init views receive the progress (code 4) and text (code 1) messages that the
		// worker tasks post through the handlers.
		tvInit = (TextView) viewInit.findViewById(R.id.tvdialog3);
		pbInit = (ProgressBar) viewInit.findViewById(R.id.pbinit);

		// 支付失败与成功后弹出框内容控件实例化
		btnsmsYes = (Button) viewSmsNo.findViewById(R.id.btnDialogK);
		tvSmsYes = (TextView) viewSmsNo.findViewById(R.id.tvsms);

		btnsmsNo = (Button) viewSmsNo.findViewById(R.id.btnDialogK);
		tvSmsNo = (TextView) viewSmsNo.findViewById(R.id.tvsms);

		// 检测客户端安装软件信息

		InstallApkHelper mspHelper = new InstallApkHelper(GltPayActivity.this);

		// Records the Alipay client as installed at start; returnAppMsg compares against this
		// record when it fills new_install.
		if (mspHelper.checkApkIsInstalled("com.alipay.android.app")) {
			objDMInfo.setInstalled_component("Aliapay");
		}

		// 获取传递到支付界面的intent值
		itent = getIntent();
		Bundle mBundle = itent.getExtras();
		// 获取用户帐号信息
		objCardinfo = GltGetPhoneAndSimCardInfo.getPhAndSimInfo(GltPayActivity.this);
		http = new NetworkManager(this);
		if (null != mBundle) {
			String excutFlag = "";
			// This progress dialog is dismissed by the task handlers when they get code 0, or
			// directly by the rewards shortcut further down.
			initDialog = MyProgressDialog.show(GltPayActivity.this, true, true);
			excutFlag = mBundle.getString("excutFlag");
			strOrderInfo = mBundle.getString("orderData");
			isDebug = mBundle.getString("isDebug");
			customData = mBundle.getString("customData");
			if (mBundle.getString("paytype") != null) {
				paytype = mBundle.getString("paytype");
			}
			// The literal is the receiver of endsWith, so this branch matches excutFlag "0" and
			// also the empty string; a null flag throws NullPointerException.
			if ("0".endsWith(excutFlag)) {
				orderInfo = GltServerInfoGet.getOrderInfo(strOrderInfo, GltPayActivity.this);
				if (null == orderInfo) {
					// A null order ends the flow with result "0". With orderInfo null,
					// returnAppMsg takes its catch path and returns only the msg extra.
					returnAppMsg("失败，订单信息获取失败", "0", "");
					return;
				}
				// Channel id and paytype are set on the order before InitTask sends it to the
				// server.
				orderInfo.setMchannel(ChannelUtil.LoadChannelID(this));
				orderInfo.setPaytype(paytype);
				initOperPay();

				// A rewards request only needs a paycode from the server, so it runs RewardTask
				// instead of the channel setup in InitTask.
				if (null != orderInfo.getRequestType() && orderInfo.getRequestType().equals("rewards")) {
					rewardTask = new RewardTask();
					rewardThread = new Thread(rewardTask);
					rewardThread.start();
				} else {
					initTask = new InitTask();
					initThread = new Thread(initTask);
					initThread.start();
				}
			} else if ("1".endsWith(excutFlag)) {
				queryTask = new QueryTask();
				queryThread = new Thread(queryTask);
				queryThread.start();
			} else if ("2".endsWith(excutFlag)) {

			} else {
				orderInfo = GltServerInfoGet.getOrderInfo(strOrderInfo, GltPayActivity.this);
				if (null == orderInfo) {
					returnAppMsg("失败，订单信息获取失败", "0", "");
					return;
				}
				// rwret is still null in a new instance, so gltPayInitUI answers this rewards
				// request with result -101 and an empty paycode.
				if (null != orderInfo.getRequestType() && orderInfo.getRequestType().equals("rewards")) {
					MyProgressDialog.dismiss(initDialog);
					gltPayInitUI();
				} else {
					initTask = new InitTask();
					initThread = new Thread(initTask);
					initThread.start();
				}
			}
		} else {
			if (null != adInit) {
				adInit.dismiss();
				pbInit = null;
			}
			MyProgressDialog.dismiss(initDialog);
			// With no extras there is no order, so returnAppMsg's catch path returns result 0
			// carrying only the msg extra.
			returnAppMsg("失败，订单信息传递失败", "0", "");
		}
	}

	/**
	 * Shows the leave-payment confirmation. It needs viewBack, keyBackY and keyBackN to be
	 * inflated already, which only onKeyDown does.
	 */
	protected void dialog() {
		keyBack = GltBaseHelper.showOKDialog(GltPayActivity.this, viewBack);
		keyBack.show();

		keyBackY.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击确认按钮，关闭对话框
				keyBack.dismiss();
				// Confirming returns result "0" to the caller and finishes the activity.
				returnAppMsg("取消交易", "0", "");
			}
		});

		keyBackN.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击否认按钮，关闭对话框
				keyBack.dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first event of a press is handled and auto-repeats are ignored, so one
		// confirmation dialog opens per press.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			// The layout is re-inflated on each press, so the listeners below are bound to fresh
			// buttons every time.
			viewBack = inflater.inflate(R.layout.keyback, null);
			keyBackY = (Button) viewBack.findViewById(R.id.butok);
			keyBackN = (Button) viewBack.findViewById(R.id.butno);
			keyBack = GltBaseHelper.showOKDialog(GltPayActivity.this, viewBack);
			keyBack.show();

			keyBackY.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 点击确认按钮，关闭对话框
					keyBack.dismiss();
					returnAppMsg("取消交易", "0", "");
				}
			});

			keyBackN.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 点击否认按钮，关闭对话框
					keyBack.dismiss();
				}
			});
		}
		// Returns false even after the dialog is shown, so this method reports the event as not
		// consumed.
		return false;
	}

	/**
	 * 初始化移动支付sdk
	 */
	public void initOperPay() {
		// Setup is skipped when the IMSI is null or empty; a non-empty IMSI shorter than five
		// characters makes substring throw.
		if (!(null == objCardinfo.getImsiNum() || objCardinfo.getImsiNum().length() <= 0)) {
			// The first five IMSI digits are the country and network code, which decide which
			// carrier SDK gets initialised.
			String subImsi = objCardinfo.getImsiNum().substring(0, 5);
			// CM init
			if ("46000".equals(subImsi) || "46002".equals(subImsi) || "46007".equals(subImsi)) {
				IAPHandler iapHandler = new IAPHandler(this);
				// mListener has to exist before any oper "1" order, since Purchase.order reports
				// billing results to it.
				mListener = new IAPListener(GltPayActivity.this, iapHandler);
				// 初始化Purchase
				purchase = Purchase.getInstance();
				try {
					// A failure in setAppInfo is only printed; purchase stays assigned.
					purchase.setAppInfo(GltConstUtil.MM_AppId, GltConstUtil.MM_AppKey);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else if ("46001".equals(subImsi) || "46006".equals(subImsi)) { // CU
				// init
				Utils.getInstances().init(GltPayActivity.this, GltConstUtil.Uni_AppId, GltConstUtil.Uni_CpCode,
						GltConstUtil.Uni_CpId, GltConstUtil.Uni_Company, GltConstUtil.Uni_Phone,
						GltConstUtil.Uni_AppName, new PayResultListener());
			} else { // CT

			}
		}
	}

	/**
	 * Starts one payment channel once the server data is ready. The paytype test in each branch
	 * lets "0" fall through to the first channel available, in the order SMS, carrier, Alipay,
	 * prepaid card.
	 */
	private void gltPayInitUI() {
		// Debounce on the static curtime: a second call within 3000 ms finishes the activity
		// instead. For example, calls at 1000 and 2500 ms differ by 1500, so the second one
		// finishes.
		if (curtime <= 0 || System.currentTimeMillis() - curtime > 3000) {
			curtime = System.currentTimeMillis();
		} else {
			Log.i("[initui]", curtime + "|" + (System.currentTimeMillis() - curtime));
			finish();
			return;
		}
		// Rewards requests return the paycode with result 101 when rwret is non-empty, and
		// otherwise an empty paycode with -101, then finish.
		if (null != orderInfo.getRequestType() && orderInfo.getRequestType().equals("rewards")) {
			String s;
			if (null == rwret) {
				s = "";
			} else {
				s = rwret;
			}
			Intent intent = new Intent();
			intent.putExtra("paycode", s);
			int i_result = -101;
			if (null != s && !s.equals("")) {
				i_result = 101;
			}
			setResult(i_result, intent);
			finish();
		} else {
			// SMS channel: shows the server's pay_tip and bills only after the user confirms;
			// cancelling returns "-1" and finishes.
			if (null != objPayinfo.getMsgPay() && buttonFlag && ("0".equals(this.paytype) || paytype.equals("1"))) {
				objDMInfo.setSms_click_num(objDMInfo.getSms_click_num() + 1);
				view = inflater.inflate(R.layout.dialogsms, null);
				tvSmsPay = (TextView) view.findViewById(R.id.tvdialog3);
				tvSmsPay.setText(objPayinfo.getMsgPay().getPay_tip());
				btnsmsPayok = (Button) view.findViewById(R.id.butsmsok);
				btnsmsPayCancel = (Button) view.findViewById(R.id.butsmscancel);
				dlgSmsPay = GltBaseHelper.showOKDialog(GltPayActivity.this, view);
				dlgSmsPay.show();

				// Neither button of this dialog sets buttonFlag back, so it stays false for the
				// rest of the flow.
				buttonFlag = false;

				btnsmsPayok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 点击确认按钮，关闭对话框,并且执行计费动作
						smsFeeWayAction();
						dlgSmsPay.dismiss();
					}
				});

				btnsmsPayCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 点击否认按钮，关闭对话框
						dlgSmsPay.dismiss();
						returnAppMsg("交易取消", "-1", "");
					}
				});
			} else if (null != objPayinfo.getOperPay() && buttonFlag
					&& ("0".equals(this.paytype) || paytype.equals("4"))) {
				// 运营商支付
				int price = UtilText.StrToInt(objPayinfo.getOperPay().getFee()) / 100;
				// oper "1" orders through the Purchase SDK, which reports to IAPListener. A null
				// return from order ends with result "0", and exceptions are only printed.
				if ("1".equals(objPayinfo.getOperPay().getOper())) {
					String str;
					try {
						str = purchase.order(GltPayActivity.this, objPayinfo.getOperPay().getPaycode(),
								UtilText.StrToInt(objPayinfo.getOperPay().getNum()), orderInfo.getOrderId(), true,
								mListener);
						if (str == null) {
							returnAppMsg("支付失败", "0", "");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("2".equals(objPayinfo.getOperPay().getOper())) {
					// oper "2" replaces the order id with a fresh one from UtilText.getUniOrderId
					// before paying, so that is the id PayResultListener later saves.
					String cuOrder = UtilText.getUniOrderId();
					orderInfo.setOrderId(cuOrder);
					Utils.getInstances().setBaseInfo(GltPayActivity.this, true, false, GltConstUtil.Uni_Notify_Url);
					Utils.getInstances().pay(GltPayActivity.this, objPayinfo.getOperPay().getPaycode(),
							"UNICOM_VAC_CODE",
									orderInfo.getGoodsName(), price + "",
									cuOrder, orderInfo.getAppid() + "_" + orderInfo.getUid(),
									Utils.VacMode.single, new PayResultListener());
				} else if ("3".equals(objPayinfo.getOperPay().getOper())) {
					// oper "3" launches CTEStoreSDKActivity for a result, and onActivityResult
					// handles its outcome.
					Intent intent = new Intent();
					intent.setClass(GltPayActivity.this, CTEStoreSDKActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("appcode", objPayinfo.getOperPay().getPaycode());
					bundle.putString("channelId", orderInfo.getChannel());
					bundle.putBoolean("ScreenHorizontal", false);
					bundle.putString("chargeName", orderInfo.getGoodsName());
					bundle.putInt("priceType", 0);
					bundle.putString("price", price + "");
					bundle.putString("requestId", orderInfo.getOrderId());
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			} else if (null != objPayinfo.getAliPay() && buttonFlag
					&& ("0".equals(this.paytype) || paytype.equals("2"))) {
				// Alipay installs the bundled client when it is absent. A failed install
				// re-enables the buttons and leaves the activity open; missing partner data only
				// shows a dialog.
				objDMInfo.setAlipay_click_num(objDMInfo.getAlipay_click_num() + 1);
				buttonFlag = false;
				InstallApkHelper mspHelper = new InstallApkHelper(GltPayActivity.this);
				if (!mspHelper.installApkToMobile("alipay_msp.apk", "com.alipay.android.app")) {
					buttonFlag = true;
				} else {
					// 如果存在partner和seller数据，则开始交易；否则提示缺少信息
					boolean bRet = AliPayHelper.checkParnerInfo();
					if (bRet) {
						aliPayProce();
					} else {
						GltBaseHelper.showDialog(GltPayActivity.this, "提示", "缺少partner或者seller",
								R.drawable.infoicon);
					}

				}
			} else if ("0".equals(this.paytype) || paytype.equals("5")) {
				// With paytype "0" or "5", this prepaid-card branch takes every case the earlier
				// ones skip. It shows the card number and password for confirmation, and
				// confirming calls szhPayAction, which leaves this dialog open.
				view = inflater.inflate(R.layout.cjpay_dialog_szh, null);
				tvSmsPay = (TextView) view.findViewById(R.id.cjdialogszhtv);
				tvSmsPay.setText(
						"请确认充值卡信息\r\n卡号：" + orderInfo.getSn()
								+ "\r\n密码：" + orderInfo.getPassword()
						);
				btnsmsPayok = (Button) view.findViewById(R.id.cjdialogszhbutok);
				btnsmsPayCancel = (Button) view.findViewById(R.id.cjdialogszhbutcancel);
				dlgSmsPay = GltBaseHelper.showOKDialog(GltPayActivity.this, view);
				dlgSmsPay.show();

				buttonFlag = false;

				btnsmsPayok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 点击确认按钮，执行充值卡计费动作
						szhPayAction();
					}
				});

				btnsmsPayCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 点击否认按钮，关闭对话框
						dlgSmsPay.dismiss();
						returnAppMsg("交易取消", "-1", "");
					}
				});
			} else {
				// Reached only for other paytypes whose channel is missing or blocked by
				// buttonFlag. It shows an error but neither sets a result nor finishes.
				setContentView(R.layout.blank);
				GltBaseHelper.showErrorDialog(GltPayActivity.this, "支付失败");
			}
		}
	}

	/**
	 * Builds the reply for the caller and always finishes. payResult is the outcome code ("1", "0"
	 * or "-1" as the callers use it) and payWay names the channel in the json.
	 */
	private void returnAppMsg(String msg, String payResult, String payWay) {
		Intent intent = new Intent();
		int i_result = 0;

		// JSON template with bracketed placeholders. The replaceAll calls below fill them, and
		// values are inserted as they are, without escaping.
		String json = "{\"payResult\": \"[payResult]\", \"payWay\":\"[payWay]\", \"price\":\"[price]\", "
				+ "\"payOrder\":\"[payOrder]\", \"customData\":\"[customData]\"}";
		json = json.replaceAll("\\[payResult\\]", payResult);
		json = json.replaceAll("\\[payWay\\]", payWay);
		try {
			// The price is goodsPrice times 100, rounded; for example, "1.50" gives 150.0, which
			// is written as "150".
			Float p = Float.parseFloat(orderInfo.getGoodsPrice()) * 100f;
			json = json.replaceAll("\\[price\\]", Math.round(p) + "");
			json = json.replaceAll("\\[payOrder\\]", orderInfo.getOrderId());
			json = json.replaceAll("\\[customData\\]", customData);
			Log.v("gltglt", "returnAppMsg=" + msg);
			Log.v("gltglt", "json=" + json);
			InstallApkHelper mspHelper = new InstallApkHelper(GltPayActivity.this);
			// Fills new_install with the clients found now that the start-up record lacks, joined
			// by commas, for example "Aliapay,Unionpay".
			if (null != objDMInfo.getInstalled_component() || "".equals(objDMInfo.getInstalled_component())) {
				if (mspHelper.checkApkIsInstalled("com.alipay.android.app")
						&& null != objDMInfo.getInstalled_component()
						&& -1 == objDMInfo.getInstalled_component().indexOf("Aliapay")) {
					objDMInfo.setNew_install("Aliapay");
				}

				if (mspHelper.checkApkIsInstalled("com.unionpay.uppay")
						&& null != objDMInfo.getInstalled_component()
						&& -1 == objDMInfo.getInstalled_component().indexOf("Unionpay")) {
					if (null == objDMInfo.getNew_install() || "".equals(objDMInfo.getNew_install()))
						objDMInfo.setNew_install("Unionpay");
					else
						objDMInfo.setNew_install(objDMInfo.getNew_install() + "," + "Unionpay");
				}
			}
			// 增加监控结果
			msg = countResult(msg);
			// Removes every "null" substring, so unset statistics in countResult's output come out
			// empty; the word is also removed from the message text itself.
			msg = msg.replaceAll("null", "");
			intent.putExtra("msg", msg);
			intent.putExtra("json", json);
			// Statistics and static labels are reset so the next launch starts from zero.
			objDMInfo = new ObjectOfDMInfo();
			feeWay = "";
			goodsDesc = "";
			initTip = "";
			if (payResult != null && payResult.equals("1")) {
				i_result = -1;
			}
			Log.v("gltglt", "return-msg000=" + msg);
			// The result code becomes payResult parsed as an integer, so "-1" gives -1. When
			// payResult is not numeric, the value set above stays.
			try {
				i_result = Integer.parseInt(payResult);
			} catch (Exception e) {
			}
			setResult(i_result, intent);
		} catch (Exception e) {
			Log.e("gltglt", "error+");
			Log.v("gltglt", "return-msg111=" + msg);
			Log.v("gltglt", "return-json=" + json);
			intent.putExtra("msg", msg);
			setResult(i_result, intent);
		}

		// finish runs on both paths, so every call ends the activity.
		finish();
	}

	/**
	 * Handles the channel buttons of the full cashier layout, each guarded by buttonFlag, plus the
	 * toggle for the goods-detail panel.
	 */
	public void onClick(View v) {
		if (R.id.smsImagButton == v.getId()) {
			Log.d("operPay", "yyyyyyyy:" + buttonFlag);
			// On this button SMS takes precedence over the carrier channel. Unlike gltPayInitUI,
			// both dialog buttons here restore buttonFlag, and cancelling keeps the activity open.
			if (null != objPayinfo.getMsgPay() && buttonFlag) // 短信支付
			{
				objDMInfo.setSms_click_num(objDMInfo.getSms_click_num() + 1);
				if ("1".equals(objPayinfo.getMsgPay().getIs_tips())) // 如果为1则弹出提示
				{
					view = inflater.inflate(R.layout.dialogsms, null);
					tvSmsPay = (TextView) view.findViewById(R.id.tvdialog3);
					tvSmsPay.setText(objPayinfo.getMsgPay().getPay_tip());
					btnsmsPayok = (Button) view.findViewById(R.id.butsmsok);
					btnsmsPayCancel = (Button) view.findViewById(R.id.butsmscancel);
					buttonFlag = false;
					dlgSmsPay = GltBaseHelper.showOKDialog(GltPayActivity.this, view);
					dlgSmsPay.show();

					btnsmsPayok.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dlgSmsPay.dismiss();
							smsFeeWayAction();
							buttonFlag = true;
						}
					});

					btnsmsPayCancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dlgSmsPay.dismiss();
							buttonFlag = true;
						}
					});
				} else if ("0".equals(objPayinfo.getMsgPay().getIs_tips())) // 否则不弹出提示，直接计费
				{
					// With is_tips "0" billing starts at once, and buttonFlag stays false until a
					// result arrives.
					buttonFlag = false;
					smsFeeWayAction();
				}
			} else if (null != objPayinfo.getOperPay() && buttonFlag) // 运营商支付
			{
				// Same carrier dispatch as in gltPayInitUI, except that the return value of
				// Purchase.order is not checked here.
				int price = UtilText.StrToInt(objPayinfo.getOperPay().getFee()) / 100;
				if ("1".equals(objPayinfo.getOperPay().getOper())) {

					try {
						purchase.order(GltPayActivity.this, objPayinfo.getOperPay().getPaycode(),
								UtilText.StrToInt(objPayinfo.getOperPay().getNum()), orderInfo.getOrderId(), true,
								mListener);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if ("2".equals(objPayinfo.getOperPay().getOper())) {
					String cuOrder = UtilText.getUniOrderId();
					orderInfo.setOrderId(cuOrder);
					Utils.getInstances().setBaseInfo(GltPayActivity.this, true, false, GltConstUtil.Uni_Notify_Url);
					Utils.getInstances().pay(GltPayActivity.this, objPayinfo.getOperPay().getPaycode(),
							"UNICOM_VAC_CODE",
									orderInfo.getGoodsName(), price + "",
									cuOrder, orderInfo.getAppid() + "_" + orderInfo.getUid(),
									Utils.VacMode.single, new PayResultListener());
				} else if ("3".equals(objPayinfo.getOperPay().getOper())) {
					Intent intent = new Intent();
					intent.setClass(GltPayActivity.this, CTEStoreSDKActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("appcode", objPayinfo.getOperPay().getPaycode());
					bundle.putString("channelId", orderInfo.getChannel());
					bundle.putBoolean("ScreenHorizontal", false);
					bundle.putString("chargeName", orderInfo.getGoodsName());
					bundle.putInt("priceType", 0);
					bundle.putString("price", price + "");
					bundle.putString("requestId", orderInfo.getOrderId());
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			}
		} else if (R.id.gPayInfoViewButton2 == v.getId()) {
			// Toggles the goods-detail panel and swaps the button background to match its state.
			if (gGoodsInfoLayout.getVisibility() == View.VISIBLE) {
				gGoodsInfoLayout.setVisibility(View.GONE);
				gPayInfoViewButton2.setBackgroundResource(R.drawable.btn_select);
			} else {
				gGoodsInfoLayout.setVisibility(View.VISIBLE);
				gPayInfoViewButton2.setBackgroundResource(R.drawable.btn_select_up);
			}
		} else if (R.id.aliImagButton == v.getId() && buttonFlag) {
			// 支付宝计费
			// 统计支付宝点击次数
			objDMInfo.setAlipay_click_num(objDMInfo.getAlipay_click_num() + 1);

			buttonFlag = false;// 判断是否发送成功但未回调处理的记录
			InstallApkHelper mspHelper = new InstallApkHelper(GltPayActivity.this);
			// Same install-then-pay sequence as the Alipay branch of gltPayInitUI.
			if (!mspHelper.installApkToMobile("alipay_msp.apk", "com.alipay.android.app")) { // 客户端安装失败
				buttonFlag = true;
			} else {// 客户端已安装，则进行支付交易
					// 如果存在partner和seller数据，则开始交易；否则提示缺少信息
				boolean bRet = AliPayHelper.checkParnerInfo();

				if (bRet) {
					aliPayProce();
				} else {
					GltBaseHelper.showDialog(GltPayActivity.this, "提示", "缺少partner或者seller",
							R.drawable.infoicon);
				}
			}
		} else if (R.id.upImagButton == v.getId() && buttonFlag) {
			// 统计银联点击次数
			objDMInfo.setUpPay_click_num(objDMInfo.getUpPay_click_num() + 1);

			buttonFlag = false;// 判断是否发送成功但未回调处理的记录
			InstallApkHelper mspHelper = new InstallApkHelper(GltPayActivity.this);
			if (!mspHelper.installApkToMobile("UPPayPlugin.apk", "com.unionpay.uppay")) {
				buttonFlag = true;
			} else {
				// Builds the pay XML from the order over http and passes it to GltUpPayInterface,
				// which answers on upHandler.
				String payXml = UpPayHelper.GetPayXmlFromOrderInfo(orderInfo, http);
				GltUpPayInterface upPayInterface = new GltUpPayInterface();
				upPayInterface.gltPayInterface(GltPayActivity.this, payXml, upHandler);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reads the "resultCode" extra from CTEStoreSDKActivity: 0 maps to "1", 3 to "-1" and
		// anything else to "0". The raw code is kept as the flag, saved under channel code "3" and
		// returned. Expects data with extras; the Activity resultCode is only logged.
		int payResultCode = data.getExtras().getInt("resultCode");
		if (payResultCode == 0) {
			orderInfo.setPayResult("1");
		} else if (3 == payResultCode) {
			orderInfo.setPayResult("-1");
		} else {
			orderInfo.setPayResult("0");
		}
		orderInfo.setPayResultFlag(payResultCode + "");
		GltServerInfoGet.saveOrdersInfo(http, orderInfo, "3", isDebug);
		returnAppMsg("CT pay:" + orderInfo.getPayResult() + ",flag:" + orderInfo.getPayResultFlag(),
				orderInfo.getPayResult(), "oper");

		Log.v("gltglt", "CT pay requestCode=" + requestCode + ";resultCode=" + resultCode + ";data=" + data);
	}

	/**
	 * 充值卡计费事件监听
	 */
	private void szhPayAction()
	{
		// Sends the card payment request, then saves the order with result "0" and flag "0" under
		// channel code "6", whatever ret holds. The progress dialog closes, but the activity and
		// the confirmation dialog stay open.
		szhDialog = MyProgressDialog.show(GltPayActivity.this, "交易正在处理中...", true, false);
		String ret = GltServerInfoGet.sendSzhPayRequest(http, orderInfo, objCardinfo.getImsiNum(), isDebug);
		orderInfo.setPayResult("0");
		orderInfo.setPayResultFlag("0");
		GltServerInfoGet.saveOrdersInfo(http, orderInfo, "6", isDebug);
		Log.i("[szh]", ret);

		MyProgressDialog.dismiss(szhDialog);
	}

	/**
	 * 短信计费事件监听
	 */
	private void smsFeeWayAction() {
		// viewSend is inflated so that SmsPayNoCofirmTask can fill pbSmsSend and the handler can
		// write tvSendSms; the visible progress is smsDialog.
		viewSend = inflater.inflate(R.layout.smssend, null);
		pbSmsSend = (ProgressBar) viewSend.findViewById(R.id.pbsmssend);
		tvSendSms = (TextView) viewSend.findViewById(R.id.tvdialog5);
		smsDialog = MyProgressDialog.show(GltPayActivity.this, "交易正在处理中...", true, false);

		// 计算需要发送的短信条数
		int smsPayCount = getSmsPayCount(orderInfo.getGoodsPrice(), orderInfo.getSmsPrice());
		// The SMS order is saved to the server before the service starts sending.
		GltServerInfoGet.saveSmsOrdersInfo(http, orderInfo, objCardinfo.getImsiNum(),
				objPayinfo.getMsgPay().getSpno(), objPayinfo.getMsgPay().getCmd(), isDebug);
		// SMSTimerService gets type "0", the message count and the serialized SMS channel data in
		// one Bundle.
		Intent smsDoservice = new Intent(getApplicationContext(), SMSTimerService.class);
		smsDoservice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 利用Bundle传递参数给服务
		Bundle bundle = new Bundle();
		bundle.putString("type", "0");
		bundle.putInt("num", smsPayCount);
		bundle.putSerializable("sms", objPayinfo.getMsgPay());
		smsDoservice.putExtras(bundle);
		startService(smsDoservice);
		// 进入异步线程监听是否计费成功
		smsPayNoCofirmTask = new SmsPayNoCofirmTask();
		smsPayNoCofirmThread = new Thread(smsPayNoCofirmTask);
		smsPayNoCofirmThread.start();
	}

	/*
	 * 获取需要计费的条数
	 */
	private int getSmsPayCount(String orderAmt, String chanelMaxAmt) {
		// Returns 0 when either amount is null. Otherwise it takes the ceiling of the integer
		// parts: order "10.00" with per-message "3.00" gives 10 % 3 = 1, so 10 / 3 + 1 = 4, while
		// "9.00" gives exactly 3.
		int payCount = 0;
		if (!(null == orderAmt || null == chanelMaxAmt || chanelMaxAmt == "0.00"
				|| orderAmt == "0.00")) {
			// Only the text before the first "." is parsed, so "9.50" counts as 9. Both strings
			// need a "." or substring throws.
			int orderamt = Integer.valueOf(orderAmt.substring(0, orderAmt.indexOf(".")));
			int channelmaxamt = Integer.valueOf(chanelMaxAmt.substring(0, chanelMaxAmt.indexOf(".")));

			if (orderamt % channelmaxamt == 0)
				payCount = orderamt / channelmaxamt;
			else
				payCount = orderamt / channelmaxamt + 1;
		}
		return payCount;
	}

	/**
	 * 支付宝计费
	 */
	private void aliPayProce() {
		// Signs the order string with the RSA key from PartnerConfig, URL-encodes the signature,
		// and appends it and the sign type, giving info&sign="..."&signtype.
		try {
			Log.i("ExternalPartner", "onItemClick");
			String info = AliPayHelper.getAliOrderInfo(orderInfo);
			String sign = Rsa.sign(info, PartnerConfig.PRIVATE);
			sign = URLEncoder.encode(sign);
			info += "&sign=\"" + sign + "\"&" + AliPayHelper.getSignType();

			Log.i("ExternalPartner", "start pay");
			Log.i(TAG, "info = " + info);
			// Final copy for the thread; within this method it shadows the orderInfo field.
			final String orderInfo = info;
			// AliPay.pay blocks until the user finishes, so it runs off the main thread. The reply
			// reaches aliPayHandler as a message with what set to SDK_PAY_FLAG.
			new Thread() {
				public void run() {
					AliPay alipay = new AliPay(GltPayActivity.this, aliPayHandler);

					String result = alipay.pay(orderInfo);

					Log.i(TAG, "result = " + result);
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					aliPayHandler.sendMessage(msg);
				}
			}.start();

		} catch (Exception ex) {
			// A signing failure shows a dialog and leaves buttonFlag false.
			GltBaseHelper.showDialog(GltPayActivity.this, "提示", getResources().getString(R.string.order_sign_failed),
					android.R.drawable.ic_dialog_alert);
		}
	}

	/**
	 * async read data THREAD
	 *
	 * @description: InitTask
	 *
	 */
	class InitTask implements Runnable {
		/**
		 * Carried only by the final code 0 message, which mInitHandler does not display.
		 */
		private String showMsg = "";

		/**
		 * Posts coded messages to mInitHandler: arg1 4 sets progress, 3 ends with an error text,
		 * and 0 signals that objPayinfo and orderInfo are ready. Progress values are read from
		 * pbInit on this worker thread.
		 */
		public void run() {
			if (null != initTip && !"".equals(initTip)) {
				showMsg = initTip;
			} else {
				showMsg = "正在初始化支付界面...";
			}

			GltBaseHelper.SendHanderMsg(mInitHandler, 4, (pbInit.getProgress() + 10));

			// get info from internet service
			StructOfGetXmlInfo netXmlInfo = GltServerInfoGet.gltXmlServiceInfoGet(http, orderInfo, objCardinfo,
					isDebug);
			GltBaseHelper.SendHanderMsg(mInitHandler, 4, (pbInit.getProgress() + 20));
			// A null server reply ends the flow through the handler's code 3 path with result "0".
			if (null == netXmlInfo) {
				GltBaseHelper.SendHanderMsg(mInitHandler, 3, "失败，无网络连接");
			} else {
				GltBaseHelper.SendHanderMsg(mInitHandler, 4, (pbInit.getProgress() + 20));
				objPayinfo = GltInfoExchange.xmlInfoExchange(netXmlInfo, objCardinfo, orderInfo);
				if (null == objPayinfo) {
					GltBaseHelper.SendHanderMsg(mInitHandler, 3, "失败，订单信息转换失败.");
				} else {
					if (null == objPayinfo.getMsgPay()) {
						smsFlag = false;
					}
					// orderInfo is replaced with the price-adjusted order before the handler can
					// read it.
					orderInfo = GltInfoExchange.FeeWayPriceChange(objPayinfo, orderInfo);
					GltBaseHelper.SendHanderMsg(mInitHandler, 4, pbInit.getMax());
					// Code 0 is posted last, after objPayinfo and orderInfo are set, so
					// gltPayInitUI sees both when the handler calls it.
					GltBaseHelper.SendHanderMsg(mInitHandler, 0, showMsg);
				}
			}
		}
	}

	/**
	 * async read data THREAD
	 *
	 * @description: RewardTask
	 *
	 */
	class RewardTask implements Runnable {
		/**
		 * Fetches the rewards paycode into rwret and always finishes with code 0, even when the
		 * request returns null; gltPayInitUI then chooses 101 or -101 from rwret.
		 */
		public void run() {
			GltBaseHelper.SendHanderMsg(mRewardHandler, 4, (pbInit.getProgress() + 10));

			// get info from internet service
			rwret = GltServerInfoGet.getRewards(http, orderInfo, isDebug);
			GltBaseHelper.SendHanderMsg(mRewardHandler, 4, (pbInit.getProgress() + 20));
			GltBaseHelper.SendHanderMsg(mRewardHandler, 4, pbInit.getMax());
			GltBaseHelper.SendHanderMsg(mRewardHandler, 0, "");
		}
	}

	/**
	 * async query data THREAD
	 *
	 * @description: QueryTask
	 *
	 */
	class QueryTask implements Runnable {

		private String showMsg = "";

		private int waitCount = 0;

		/**
		 * Waits a fixed 100 steps of 100 ms plus 500 ms, about 10.5 s, advancing the bar. It then
		 * posts code 0, which mQueryHandler turns into result "1". The first text message goes to
		 * mInitHandler, whose code 1 path only sets tvInit.
		 */
		public void run() {
			showMsg = "正在查询...";
			GltBaseHelper.SendHanderMsg(mInitHandler, 1, showMsg);

			while (waitCount < 100) {
				waitCount++;
				GltBaseHelper.SendHanderMsg(mQueryHandler, 4, pbInit.getProgress() + waitCount);
				GltBaseHelper.ThreadSleep(100);
			}

			GltBaseHelper.SendHanderMsg(mQueryHandler, 4, pbInit.getMax());
			GltBaseHelper.ThreadSleep(500);

			showMsg = "successs";

			GltBaseHelper.SendHanderMsg(mQueryHandler, 0, showMsg);
		}
	}

	/**
	 * Main-thread side of RewardTask. Code 4 sets progress and code 1 sets the label; code 0
	 * releases the task, dismisses initDialog and calls gltPayInitUI; code 3 returns failure "0".
	 */
	private Handler mRewardHandler = new Handler() {
		public void handleMessage(Message msg) {
			String retMsg = (String) msg.obj;
			Log.v("gltglt", "handler-msg=" + msg);
			if (4 == msg.arg1) {
				pbInit.setProgress(msg.arg2);
			} else if (1 == msg.arg1) {
				retMsg = (String) msg.obj;
				tvInit.setText(retMsg);
			} else if (0 == msg.arg1) {
				Log.v("gltglt", "msg.arg1=" + msg.arg1);
				// Interrupts the thread and drops the thread and task references; the task has
				// already posted its last message by then.
				if (null != rewardThread && !rewardThread.isInterrupted()) {
					rewardThread.interrupt();
					if (null != rewardTask) {
						rewardTask = null;
					}
					rewardThread = null;
				}

				// pbInit is nulled only on the final codes, which each task posts last, so no
				// later progress message reaches it.
				pbInit = null;
				MyProgressDialog.dismiss(initDialog);
				gltPayInitUI();
			} else if (3 == msg.arg1) {
				if (null != rewardThread && !rewardThread.isInterrupted()) {
					rewardThread.interrupt();
					if (null != rewardTask) {
						rewardTask = null;
					}
					rewardThread = null;
				}

				pbInit = null;
				retMsg = (String) msg.obj;
				returnAppMsg(retMsg, "0", "sms");
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * async read Handler DATA
	 *
	 * @description: InitHandler
	 *
	 */
	private Handler mInitHandler = new Handler() {
		// Same message protocol as mRewardHandler, driven by InitTask; code 0 here leads into
		// channel selection in gltPayInitUI.
		public void handleMessage(Message msg) {
			String retMsg = (String) msg.obj;
			Log.v("gltglt", "handler-msg=" + msg);
			if (4 == msg.arg1) {
				pbInit.setProgress(msg.arg2);
			} else if (1 == msg.arg1) {
				retMsg = (String) msg.obj;
				tvInit.setText(retMsg);
			} else if (0 == msg.arg1) {
				Log.v("gltglt", "msg.arg1=" + msg.arg1);
				if (null != initThread && !initThread.isInterrupted()) {
					initThread.interrupt();
					if (null != initTask) {
						initTask = null;
					}
					initThread = null;
				}

				pbInit = null;
				MyProgressDialog.dismiss(initDialog);
				gltPayInitUI();
			} else if (3 == msg.arg1) {
				if (null != initThread && !initThread.isInterrupted()) {
					initThread.interrupt();
					if (null != initTask) {
						initTask = null;
					}
					initThread = null;
				}

				pbInit = null;
				retMsg = (String) msg.obj;
				// Init failures are returned with payWay "sms" whichever channel would have been
				// used.
				returnAppMsg(retMsg, "0", "sms");
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * async query Handler DATA
	 *
	 * @description: QueryHandler
	 *
	 */
	private Handler mQueryHandler = new Handler() {
		// Driven by QueryTask. Code 0 returns success "1" with the task's final text, and code 3
		// returns "0"; both finish the activity through returnAppMsg.
		public void handleMessage(Message msg) {
			String retMsg = (String) msg.obj;
			if (4 == msg.arg1) {
				pbInit.setProgress(msg.arg2);
			} else if (1 == msg.arg1) {
				retMsg = (String) msg.obj;
				tvInit.setText(retMsg);
			} else if (0 == msg.arg1) {
				if (!queryThread.isInterrupted()) {
					queryThread.interrupt();
					if (null != queryTask) {
						queryTask = null;
					}
					queryThread = null;
				}

				if (null != adInit) {
					adInit.dismiss();
				}
				pbInit = null;
				retMsg = (String) msg.obj;
				returnAppMsg(retMsg, "1", "sms");
			} else if (3 == msg.arg1) {
				if (!queryThread.isInterrupted()) {
					queryThread.interrupt();
					if (null != queryTask) {
						queryTask = null;
					}
					queryThread = null;
				}

				if (null != adInit) {
					adInit.dismiss();
				}
				pbInit = null;
				retMsg = (String) msg.obj;
				returnAppMsg(retMsg, "0", "sms");
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 接受银联支付结果的 handle
	 */
	Handler upHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Any union pay reply re-enables the buttons. Only "success" ends the flow, with
			// result "1"; other replies keep the cashier open.
			buttonFlag = true;
			String str = (String) msg.obj;

			if (str.equals("success")) {
				feeWay = "UnionPay";
				returnAppMsg("您已支付成功", "1", "unionpay");
			}
		}
	};

	/**
	 * 无短信回执异步线程返回信息
	 * @description: SMSNoCofirmHandler
	 */
	private Handler mSmsNoCofirmHandler = new Handler() {
		// Driven by SmsPayNoCofirmTask: code 1 updates the SMS status text, code 0 reports
		// success, and any other code reports failure.
		public void handleMessage(Message msg) {
			if (1 == msg.arg1) {
				String retMsg = (String) msg.obj;
				tvSendSms.setText(retMsg);
			} else if (0 == msg.arg1) {

				if (!smsPayNoCofirmThread.isInterrupted()) {
					smsPayNoCofirmThread.interrupt();
					if (null != smsPayNoCofirmTask) {
						smsPayNoCofirmTask = null;
					}
					smsPayNoCofirmThread = null;
				}
				pbSmsSend = null;
				MyProgressDialog.dismiss(smsDialog);
				final String retMsg = (String) msg.obj;
				feeWay = "SMS";
				// 进行短信无回执计费成功提示相关代码
				if ("1".equals(objPayinfo.getMsgPay().getGet_result())) // 如果为1则弹出提示
				{
					// With get_result "1" the success text is shown in viewSmsNo, and the result
					// is returned only after the user taps its button.
					tvSmsNo.setText(retMsg);
					adSmsNo = GltBaseHelper.showOKDialog(GltPayActivity.this, viewSmsNo);
					adSmsNo.show();

					btnsmsNo.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							adSmsNo.dismiss();
							returnAppMsg(retMsg, "1", "sms");
						}
					});
				} else // 否则不弹出提示，直接返回成功结果
				{
					returnAppMsg(retMsg, "1", "sms");
				}
			} else {
				if (!smsPayNoCofirmThread.isInterrupted()) {
					smsPayNoCofirmThread.interrupt();
					if (null != smsPayNoCofirmTask) {
						smsPayNoCofirmTask = null;
					}
					smsPayNoCofirmThread = null;
				}
				dlgSmsSend = null;
				MyProgressDialog.dismiss(smsDialog);
				String retMsg = (String) msg.obj;
				// A failure without text gets a default message. In this branch arg1 is neither 0
				// nor 1, so code resolves to "0".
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
			}
			super.handleMessage(msg);
		}
	};

	private class SmsPayNoCofirmTask implements Runnable {
		private String showMsg = "";

		private String retMsg = "";

		/**
		 * Does not read anything back from the SMS service. After a fixed 5000 ms wait it fills
		 * pbSmsSend and posts code 0 with a completion text, which the handler returns as result
		 * "1".
		 */
		public void run() {
			showMsg = "请稍等，正在进行支付中...";
			GltBaseHelper.SendHanderMsg(mSmsNoCofirmHandler, 1, showMsg);

			// 等待短信发送
			GltBaseHelper.ThreadSleep(5000);
			pbSmsSend.setProgress(pbSmsSend.getMax());
			//返回计费成功结果
			retMsg = "尊敬的用户，您已完成支付，谢谢。";
			GltBaseHelper.SendHanderMsg(mSmsNoCofirmHandler, 0, retMsg);
		}
	}

	/**
	 * 接受支付宝开发者计费情况的 handle Ali Pay need define
	 */

	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Parses the SDK reply with Result, and payResult starts at "0". Status "9000" with
	 * success="true" in the reply gives "1", and "6001" gives "-1". The status is saved as the
	 * flag under channel code "4" and returned; an exception here is only printed and the activity
	 * stays open.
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
					case SDK_PAY_FLAG: {
						try {
							if (rsFlag.equals("9000") && rs.indexOf("success=\"true\"") != -1) {
								orderInfo.setPayResult("1");
							} else if (rsFlag.equals("6001")) {
								orderInfo.setPayResult("-1");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				orderInfo.setPayResultFlag(rsFlag);
				GltServerInfoGet.saveOrdersInfo(http, orderInfo, "4", isDebug);
				returnAppMsg("alipay res:" + orderInfo.getPayResult() + ",flag:" + rsFlag, orderInfo.getPayResult(),
						"alipay");
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * CU pay info Listener
	 */
	public class PayResultListener implements Utils.UnipayPayResultListener {
		@Override
		public void PayResult(String paycode, int flag, int flag2, String error) {

			// Maps the CU flag: 1 to "1", 3 to "-1", and anything else to "0". flag2 becomes the
			// stored flag, saved under channel code "2", and the result is returned.
			if (1 == flag) {
				orderInfo.setPayResult("1");
			} else if (3 == flag) {
				orderInfo.setPayResult("-1");
			} else {
				orderInfo.setPayResult("0");
			}
			orderInfo.setPayResultFlag(flag2 + "");
			GltServerInfoGet.saveOrdersInfo(http, orderInfo, "2", isDebug);
			returnAppMsg("CU pay:" + orderInfo.getPayResult() + ",flag:" + orderInfo.getPayResultFlag(),
					orderInfo.getPayResult(), "oper");

			Log.v("gltglt", "CU pay requestCode=" + flag + ";flag2:" + flag2 + ";code=" + paycode + ";error=" + error);
		}
	}

	/*
	 * CM pay info Listener
	 */
	public class IAPListener implements OnPurchaseListener {
		private final String TAG = "IAPListener";
		private GltPayActivity context;
		private Handler iapHandler;

		/**
		 * Keeps the IAPHandler that onInitFinish posts to; the cast requires the context to be a
		 * GltPayActivity.
		 */
		public IAPListener(Context context, Handler iapHandler) {
			this.context = (GltPayActivity) context;
			this.iapHandler = iapHandler;
		}

		@Override
		public void onAfterApply() {

		}

		@Override
		public void onAfterDownload() {


		}

		@Override
		public void onBeforeApply() {

		}

		@Override
		public void onBeforeDownload() {

		}

		@Override
		public void onBillingFinish(int code, HashMap arg1) {
			// For codes 102 and 104, builds a detail text from the map and sets payResult "1";
			// with a null map, payResult keeps its earlier value. Other codes set "0". In every
			// case the code becomes the flag, is saved under channel code "1" and is returned, and
			// the text only goes to standard output.
			Log.d(TAG, "billing finish, status code = " + code);
			String result = "订购结果：订购成功";
			// 102、104 为订购成功
			if (code == 102 || code == 104) {
				if (arg1 != null) {
					String leftday = (String) arg1.get("LeftDay");
					if (!(leftday == null || leftday.trim().length() == 0)) {
						result = result + ",剩余时间 ： " + leftday;
					}
					String orderID = (String) arg1.get("OrderId");
					if (orderID != null && orderID.trim().length() != 0) {
						result = result + ",OrderID ： " + orderID;
					}
					String paycode = (String) arg1.get("Paycode");
					if (paycode != null && paycode.trim().length() != 0) {
						result = result + ",Paycode:" + paycode;
					}
					String tradeID = (String) arg1.get("TradeID");
					if (tradeID != null && tradeID.trim().length() != 0) {
						result = result + ",tradeID:" + tradeID;
					}
					String ordertype = (String) arg1.get("OrderType");
					if (tradeID != null && tradeID.trim().length() != 0) {
						result = result + ",ORDERTYPE:" + ordertype;
					}
					orderInfo.setPayResult("1");
				}
			} else {
				result = "订购结果：" + Purchase.getReason(code);
				orderInfo.setPayResult("0");
			}
			orderInfo.setPayResultFlag(code + "");
			GltServerInfoGet.saveOrdersInfo(http, orderInfo, "1", isDebug);
			returnAppMsg("CM pay:" + orderInfo.getPayResult() + ",flag:" + orderInfo.getPayResultFlag(),
					orderInfo.getPayResult(), "oper");
			System.out.println(result);
		}

		public void onInitFinish(int code) {
			Log.d(TAG, "Init finish, status code = " + code);
			// Sends the init outcome text to the IAPHandler as message 10000.
			Message message = this.iapHandler.obtainMessage(10000);
			String result = "CM初始化结果：" + Purchase.getReason(code);
			message.obj = result;
			message.sendToTarget();
		}

		@Override
		public void onQueryFinish(int code, HashMap arg1) {
			// Only prints the outcome. Code 101 is the bought-already case, and its text adds
			// LeftDay, OrderId and Paycode from the map when they are non-blank.
			Log.d(TAG, "license finish, status code = " + code);
			String result = "查询成功,该商品已购买";
			if (code != 101) {
				result = "查询结果：" + Purchase.getReason(code);
			} else {
				// 与billing finish中arg1解析方式相同，可以获取到商品剩余时间，orderID等
				String leftday = (String) arg1.get("LeftDay");
				if (leftday == null || leftday.trim().length() == 0) {
				} else {
					result = result + ",剩余时间 ： " + leftday;
				}

				String orderID = (String) arg1.get("OrderId");
				if (orderID == null || orderID.trim().length() == 0) {
				} else {
					result = result + ",OrderID ： " + orderID;
				}

				String paycode = (String) arg1.get("Paycode");
				if (paycode == null || paycode.trim().length() == 0) {
				} else {
					result = result + ",Paycode:" + paycode;
				}
			}
			System.out.println(result);
		}

		public void onUnsubscribeFinish(int code) {
			// Prints the unsubscribe outcome only; the order and the activity are not touched.
			String result = "退订结果：" + Purchase.getReason(code);
			System.out.println(result);
		}
	}

	/**
	 * 监控信息格式处理
	 * @return 附加监控信息后的结果
	 */
	private String countResult(String msg) {

		// Appends the statistics after "#", for example
		// "ok#pay_type:SMS|installed_component:Aliapay|component_click_num:1,0,0|new_install:null".
		// The counts are SMS, Alipay and union pay clicks, and returnAppMsg strips "null"
		// afterwards.
		return msg + "#" + "pay_type:" + feeWay + "|" + "installed_component:" + objDMInfo.getInstalled_component() + "|"
				+ "component_click_num:" + objDMInfo.getSms_click_num() + "," + objDMInfo.getAlipay_click_num() + ","
				+ objDMInfo.getUpPay_click_num() + "|" + "new_install:" + objDMInfo.getNew_install();
	}
}
