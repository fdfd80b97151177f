/*
 * Hosts a payment flow: it reads an order and options from the launching Intent, fetches the
 * available pay channels from a server on a worker thread, and then either starts one channel at
 * once or waits for the user to pick one. The channels are no-receipt SMS, an operator SDK chosen
 * by an "oper" code, Alipay and UnionPay. Worker threads talk to the UI only through the Handler
 * fields by means of arg1 codes. Each SDK callback records the result on the static orderInfo,
 * saves it with GltServerInfoGet, and ends in returnAppMsg. That method builds the reply Intent,
 * resets the shared statistics and finishes the activity.
 */
package com.tortevio.pay.ui;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.app.CustomApplication;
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
import com.unicom.dcLoader.Utils.VacMode;

import java.net.URLEncoder;
import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class TestActivity extends Activity implements OnClickListener {
	static String TAG = "TestActivity";
	private InitTask initTask;
	private QueryTask queryTask;
	private Thread initThread;
	private Thread queryThread;
	private Thread smsPayNoCofirmThread;
	private SmsPayNoCofirmTask smsPayNoCofirmTask;
	private Button btnsmsPayok;
	private Button btnsmsPayCancel;
	private Button btnsmsNo;
	private Button keyBackY;
	private Button keyBackN;
	private TextView tvInit;
	private TextView tvSendSms;
	private TextView tvSmsPay;
	private TextView tvSmsNo;
	private Dialog dlgSmsPay;
	private AlertDialog dlgSmsSend;
	private AlertDialog adInit;
	private AlertDialog adSmsNo;
	private AlertDialog keyBack;
	private IAPListener mListener;
	private ProgressBar pbInit;
	private ProgressBar pbSmsSend;
	// Blocks a second payment from starting while one is in progress. Each channel branch clears
	// it, and only the SMS confirm path, the UnionPay callback or a failed plug-in install sets it
	// back.
	private boolean buttonFlag = true; // 防止连续点击
	boolean smsFlag = true;
	boolean isBinderFlag = false;
	View view;
	private LinearLayout gGoodsInfoLayout;
	private ImageButton gPayInfoViewButton2;
	private String strOrderInfo;
	private Intent itent;
	// Filled by InitTask with the channels the server returned. Every branch in gltPayInitUI and
	// onClick reads it, so those must not run before InitTask has reported success.
	private static StructOfGetXmlInfo objPayinfo;
	private static ObjectOfSimCardInfo objCardinfo;
	// Usage statistics (installed plug-ins and click counts per channel) that countResult appends
	// to the reply. Because the field is static, it is replaced with a fresh object in
	// returnAppMsg so the counts do not carry over into the next payment.
	private static ObjectOfDMInfo objDMInfo = new ObjectOfDMInfo();
	public static String initTip = null;
	public static String goodsDesc;
	public static String feeWay = null;
	public static Purchase purchase;
	public  static ObjectOfOrderInfo orderInfo;	
	public static String isDebug = "1";
	// Restricts which channel gltPayInitUI may start: "0" allows any of them in the fixed order
	// SMS, operator, Alipay. "1", "4" and "2" each allow only one channel, and "5" shows nothing.
	// The default is replaced by the "paytype" extra when the caller supplies it.
	public static String paytype = "0";
	public String customData = "";
	View viewSmsNo;
	View viewSmsYes;
	View viewInit;
	View viewSend;
	View viewBack;
	LayoutInflater inflater;
	NetworkManager http = null;
	// Receives messages from InitTask on the UI thread, keyed on arg1: 4 moves the progress bar to
	// arg2, 1 shows obj as text, 0 closes the dialog and builds the pay UI, and 3 closes it and
	// returns a failure.
	private Handler mInitHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Log.v("gltglt", "handler-msg="+msg);
			if (4 == msg.arg1) {// 设置进度条
				pbInit.setProgress(msg.arg2);
			} else if (1 == msg.arg1) {// 设置信息
				String retMsg = (String) msg.obj;
				tvInit.setText(retMsg);
			} else if (0 == msg.arg1) {// 成功
				Log.v("gltglt", "msg.arg1="+msg.arg1);
				// 销毁线程
				if (!initThread.isInterrupted()) {
					initThread.interrupt();
					if (initTask != null) {
						initTask = null;
					}
					initThread = null;
				}
				adInit.dismiss();
				// The progress bar is nulled once the dialog closes, so any later progress message
				// that reaches this handler would fail on it.
				pbInit = null;
				  gltPayInitUI();
	
			} else if (3 == msg.arg1) {
				// 销毁线程
				if (!initThread.isInterrupted()) {
					initThread.interrupt();
					if (initTask != null) {
						initTask = null;
					}
					initThread = null;
				}
				adInit.dismiss();
				pbInit = null;
				String retMsg = (String) msg.obj;
				// An init failure is returned with payResult "0" and the failure text that
				// InitTask put in obj.
				returnAppMsg(retMsg, "0","sms");
			}
			super.handleMessage(msg);
		};
	};
	// Uses the same arg1 codes as mInitHandler for QueryTask. Here arg1 0 finishes with payResult
	// "1" and arg1 3 finishes with "0"; neither opens a pay UI.
	private Handler mQueryHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (4 == msg.arg1) {// 设置进度条
				pbInit.setProgress(msg.arg2);
			} else if (1 == msg.arg1) {// 设置信息
				String retMsg = (String) msg.obj;
				tvInit.setText(retMsg);
			} else if (0 == msg.arg1) {// 成功 
				// 销毁线程
				if (!queryThread.isInterrupted()) {
					queryThread.interrupt();
					if (queryTask != null) {
						queryTask = null;
					}
					queryThread = null;
				}
				adInit.dismiss();
				pbInit = null;
				String retMsg = (String) msg.obj;
				returnAppMsg(retMsg, "1","sms");
			} else if (3 == msg.arg1) {
				
				if (!queryThread.isInterrupted()) {
					queryThread.interrupt();
					if (queryTask != null) {
						queryTask = null;
					}
					queryThread = null;
				}
				adInit.dismiss();
				pbInit = null;
				String retMsg = (String) msg.obj;
				returnAppMsg(retMsg, "0","sms");
			}
			
			super.handleMessage(msg);
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 
		// 对界面控件布局
		inflater = LayoutInflater.from(this);
		// The SMS result dialog is inflated twice from the same layout. Only viewSmsNo is wired to
		// controls here.
		viewInit = inflater.inflate(R.layout.uiinit, null); // 初始化对话框
		viewSmsNo = inflater.inflate(R.layout.returndialog, null); // 短信返回列表对话框
		viewSmsYes = inflater.inflate(R.layout.returndialog, null); // 对话框
 
		tvInit = (TextView) viewInit.findViewById(R.id.tvdialog3);
		pbInit = (ProgressBar) viewInit.findViewById(R.id.pbinit);
 
		btnsmsNo = (Button) viewSmsNo.findViewById(R.id.btnDialogK);
		tvSmsNo = (TextView) viewSmsNo.findViewById(R.id.tvsms);
		InstallApkHelper mspHelper = new InstallApkHelper(this);
		// Records which payment plug-ins were already installed at start, for example
		// "Aliapay,Unionpay" when both are present. returnAppMsg compares against this value later
		// to report plug-ins installed during the session.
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
		itent = this.getIntent();
		Bundle mBundle = itent.getExtras();
		objCardinfo = GltGetPhoneAndSimCardInfo.getPhAndSimInfo(this);
		http = new NetworkManager(this);
		// The listener is passed to the shared Purchase instance, which is initialized only when
		// the application object holds one.
		mListener = new IAPListener(this, new IAPHandler(this));
		if (CustomApplication.purchase != null) {
			CustomApplication.purchase.init(this, mListener);
		}
		// Without extras nothing can be paid, so the activity returns a failure at once.
		if (mBundle != null) {
			adInit = GltBaseHelper.showOKDialog(this, viewInit);
			adInit.show();
			// Expected extras: "excutFlag" picks the task, "orderData" is parsed into orderInfo,
			// and "isDebug", "customData" and the optional "paytype" are stored for later calls.
			String excutFlag = mBundle.getString("excutFlag");
			strOrderInfo=mBundle.getString("orderData");
			isDebug = mBundle.getString("isDebug");			
			customData= mBundle.getString("customData");
			if(mBundle.getString("paytype")!=null){
				paytype = mBundle.getString("paytype");
			};
			
			// "0".endsWith(excutFlag) is true when excutFlag is a suffix of "0". In that case the
			// order is parsed and InitTask starts, and a null parse result ends the activity
			// before any thread is created.
			if ("0".endsWith(excutFlag)) {
				orderInfo=GltServerInfoGet.getOrderInfo(strOrderInfo,this);
				if(orderInfo==null){
					returnAppMsg("失败，订单信息获取失败","0", "");
					return;
				}
				initTask = new InitTask();
				initThread = new Thread(initTask);
				initThread.start();
			} else if ("1".endsWith(excutFlag)) {
				// The query branch starts QueryTask without parsing an order, so orderInfo keeps
				// whatever value the static field held before.
				queryTask = new QueryTask();
				queryThread = new Thread(queryTask);
				queryThread.start();
			} else if ("2".endsWith(excutFlag)) {
			} else {
				// Any flag that does not match "0", "1" or "2" behaves like "0". A "2" flag starts
				// nothing and leaves only the init dialog on screen.
				orderInfo=GltServerInfoGet.getOrderInfo(strOrderInfo,this);
				if(orderInfo==null){
					returnAppMsg("失败，订单信息获取失败","0", "");
					return;
				}
				initTask = new InitTask();
				initThread = new Thread(initTask);
				initThread.start();
			}
		} else {
			if (adInit != null) {
				adInit.dismiss();
				pbInit = null;
			}
			returnAppMsg("失败，订单信息传递失败", "0", "");
		}
		
	}
	// Relies on viewBack, keyBackY and keyBackN having been set by onKeyDown. Called before that,
	// the dialog has no content view and the listener calls fail.
	protected void dialog() {
		keyBack = GltBaseHelper.showOKDialog(this, viewBack);
		keyBack.show();
		keyBackY.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				keyBack.dismiss();
				returnAppMsg("取消交易", "0", "");
			}
		});
		keyBackN.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				keyBack.dismiss();
			}
		});
	}
     //监听物理键，返回
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does not leave directly. It opens a confirm dialog, where "yes" returns a
		// cancelled result ("0") and "no" only closes the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 监控/拦截物理后退键事件
			viewBack = inflater.inflate(R.layout.keyback, null); // 对话框
			keyBackY = (Button) viewBack.findViewById(R.id.butok);
			keyBackN = (Button) viewBack.findViewById(R.id.butno);
			keyBack = GltBaseHelper.showOKDialog(this, viewBack);
			keyBack.show();
			keyBackY.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					keyBack.dismiss();
					returnAppMsg("取消交易", "0", "");
				}
			});
			keyBackN.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					keyBack.dismiss();
				}
			});
		}
		// Returns false for every key, including back, which marks the event as not handled.
		return false;
	}
	
	// Runs on the UI thread after InitTask succeeds and starts the first channel that the server
	// offered and paytype allows. An SMS offer swaps in the confirm layout, whose buttons are
	// handled by onClick.
	private void gltPayInitUI(){		
		if (objPayinfo.getMsgPay() != null && buttonFlag&&("0".equals(paytype) || paytype.equals("1"))) {				
		
			objDMInfo.setSms_click_num(objDMInfo.getSms_click_num() + 1);
			setContentView(R.layout.dialogsms);//设置布局 // 无回执短信支付方式对话框
			tvSmsPay = (TextView) findViewById(R.id.tvdialog3);
			tvSmsPay.setText(objPayinfo.getMsgPay().getPay_tip());
			btnsmsPayok = (Button) findViewById(R.id.butsmsok);
			btnsmsPayCancel = (Button) findViewById(R.id.butsmscancel);
			buttonFlag = false;
			btnsmsPayok.setOnClickListener(this);
			btnsmsPayCancel.setOnClickListener(this);
		}else if (objPayinfo.getOperPay() != null && buttonFlag&&("0".equals(paytype)||paytype.equals("4"))) {
				// The server fee is treated as an amount in cents and divided down to whole yuan
				// by integer division. For example, "650" becomes 6, and the fractional part is
				// lost.
				int price = UtilText.StrToInt(objPayinfo.getOperPay().getFee()) / 100;
				// Oper "1" places an order through the shared Purchase instance, whose outcome
				// arrives in IAPListener.onBillingFinish. A null return is treated as an immediate
				// failure.
				if ("1".equals(objPayinfo.getOperPay().getOper())) {
					try {
						
						String str = CustomApplication.purchase.order(this,objPayinfo.getOperPay().getPaycode(),UtilText.StrToInt(objPayinfo.getOperPay().getNum()), orderInfo.getOrderId(), true, mListener);
						if(str==null){
							returnAppMsg("支付失败", "0", "");
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				} else if ("2".equals(objPayinfo.getOperPay().getOper())) {
					// Oper "2" swaps in a freshly generated order id before paying, so every later
					// save and the reply carry that id rather than the caller's. The result comes
					// back through PayResultListener.
					String cuOrder = UtilText.getUniOrderId();
					orderInfo.setOrderId(cuOrder);
					Utils.getInstances().setBaseInfo(this, true, false,
							GltConstUtil.Uni_Notify_Url);
					Utils.getInstances().pay(
									this,
									objPayinfo.getOperPay().getPaycode(),
									"YOUR_UNICOM_APP_ID",
									orderInfo.getGoodsName(),
									price + "",
									cuOrder,
									orderInfo.getAppid()
											+ "_" + orderInfo.getUid(),
									VacMode.single, new PayResultListener());

				} else if ("3".equals(objPayinfo.getOperPay().getOper())) {
					// Oper "3" launches the store activity with request code 0. Its outcome is
					// read in onActivityResult from the "resultCode" extra.
					Intent intent = new Intent();
					intent.setClass(this, CTEStoreSDKActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("appcode", objPayinfo.getOperPay().getPaycode());
					bundle.putString("channelId", orderInfo.getChannel());// 渠道id
					bundle.putBoolean("ScreenHorizontal", false);
					bundle.putString("chargeName", orderInfo.getGoodsName());// 商品名称
					bundle.putInt("priceType", 0);
					bundle.putString("price", price + "");// 商品价格，单位元
					bundle.putString("requestId", orderInfo.getOrderId());// 订单
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}

			} else 
	       if (objPayinfo.getAliPay() != null && buttonFlag&&("0".equals(paytype)||paytype.equals("2"))) {	
				objDMInfo.setAlipay_click_num(objDMInfo.getAlipay_click_num() + 1);
				buttonFlag = false;
				InstallApkHelper mspHelper = new InstallApkHelper(this);
				// If the Alipay plug-in cannot be installed, the guard flag is reset so the user
				// can try again. Missing partner or seller configuration stops the flow at a
				// dialog, and the flag stays cleared.
				if (!mspHelper.installApkToMobile("alipay_msp.apk",	"com.alipay.android.app")) {
					buttonFlag = true;
				} else {
					if (!AliPayHelper.checkParnerInfo()) {// 检测到客户端partner和seller为空
						GltBaseHelper.showDialog(this,"提示", "缺少partner或者seller", R.drawable.infoicon);
					} else {
						aliPayProce();
					}
				}
			} else if ("0".equals(paytype)||paytype.equals("5")) {	
	
			} else {
				// No channel matched the server offer and paytype, so a blank layout and an error
				// dialog are shown, and the activity stays open.
				setContentView(R.layout.blank);// 设置布局
				// 获取支付信息失败
				GltBaseHelper.showErrorDialog(this, "支付失败");
			}
	}
	// Every exit path goes through here. payResult "1" maps to RESULT_OK and any other value to 0,
	// and payWay is copied verbatim into the JSON.
	public void returnAppMsg(String msg, String payResult,String payWay ) { 
		Intent intent = new Intent();
		int i_result = 0;
		// The JSON reply is built by swapping the bracketed placeholders with replaceAll, so each
		// replacement value is read as a regex replacement string.
		String json = "{\"payResult\": \"[payResult]\", \"payWay\":\"[payWay]\", \"price\":\"[price]\", \"payOrder\":\"[payOrder]\", \"customData\":\"[customData]\"}";
		json = json.replaceAll("\\[payResult\\]", payResult).replaceAll("\\[payWay\\]", payWay);
		try{
			// The price is reported in cents, rounded: a goods price of "6.00" becomes 600.0 and
			// then "600". A null order or an unparsable price jumps to the catch, which returns
			// only "msg" with no "json".
			Float p = Float.parseFloat(orderInfo.getGoodsPrice()) * 100;
			json = json.replaceAll("\\[price\\]", String.valueOf(Math.round(p)));
			json = json.replaceAll("\\[payOrder\\]", orderInfo.getOrderId());
			json = json.replaceAll("\\[customData\\]", this.customData);
			Log.v("gltglt","returnAppMsg="+msg);
			Log.v("gltglt","json="+json);
			
			InstallApkHelper mspHelper = new InstallApkHelper(this);	
			//获取新安装支付手段
			if (objDMInfo.getInstalled_component() != null || "".equals(objDMInfo.getInstalled_component())) {
				if (mspHelper.checkApkIsInstalled("com.alipay.android.app")
						&& objDMInfo.getInstalled_component() != null
						&& -1 == objDMInfo.getInstalled_component().indexOf(
								"Aliapay")) {
					objDMInfo.setNew_install("Aliapay");
				}
				if (mspHelper.checkApkIsInstalled("com.unionpay.uppay")
						&& objDMInfo.getInstalled_component() != null
						&& -1 == objDMInfo.getInstalled_component().indexOf(
								"Unionpay")) {
					if (objDMInfo.getNew_install() == null
							|| "".equals(objDMInfo.getNew_install())) {
						objDMInfo.setNew_install("Unionpay");
					} else {
						objDMInfo.setNew_install(objDMInfo.getNew_install()
								+ "," + "Unionpay");
					}

				}	
			
			}		
					
			
			msg =	this.countResult(msg);
			// Removes the literal text "null" that countResult writes for unset statistics fields.
			msg = msg.replaceAll("null", "");		
			intent.putExtra("msg", msg);
			intent.putExtra("json", json);
			// The static per-payment state is reset before finishing, so the next launch starts
			// with zero counts and empty tips.
			objDMInfo = new ObjectOfDMInfo();
			feeWay ="";
			goodsDesc ="";
			initTip = "";
			// RESULT_OK is set only after every step above has succeeded. If an exception is
			// thrown first, i_result stays 0 even when the payment succeeded.
			if(payResult!=null && payResult.equals("1")){
				i_result = RESULT_OK;
			}
			Log.v("gltglt","return-msg000="+msg);
			setResult(i_result,intent);    
			Toast.makeText(this, "finish:"+json, Toast.LENGTH_LONG).show();
				
		}catch(Exception e){
			// The catch still sets a result carrying the raw message, and finish below runs on
			// both paths.
			Log.e("gltglt","error+");
			Log.v("gltglt","return-msg111="+msg);
			Log.v("gltglt","return-json="+json);
			intent.putExtra("msg", msg);
			setResult(i_result,intent);
			Toast.makeText(this, "Exception:"+json+"init:"+strOrderInfo+",customData="+this.customData, Toast.LENGTH_LONG).show();
		}
		finish();
	}
	public void onClick(View v) {
		// 无回执短信再次确认
		if (R.id.butsmsok == v.getId()) {
			// The confirm button on the SMS layout sends the SMS and then re-enables the guard
			// flag straight away, without waiting for the send result.
			smsFeeWayAction();
			buttonFlag = true;
		}
		// 无回执短信取消按钮
		if (R.id.butsmscancel == v.getId()) {
			returnAppMsg("取消交易", "0", "");		
		}
		// ------------------------------------------------
		if (R.id.smsImagButton == v.getId()) {
			android.util.Log.d("operPay", "yyyyyyyy:" + buttonFlag);
			// On the channel-list layout the SMS button either asks for confirmation first
			// (is_tips "1") or sends at once (is_tips "0"). Any other is_tips value does nothing,
			// and the guard flag is left as it was.
			if (objPayinfo.getMsgPay() != null && buttonFlag) {

				objDMInfo.setSms_click_num(objDMInfo.getSms_click_num() + 1);
				if ("1".equals(objPayinfo.getMsgPay().getIs_tips())) {
					view = inflater.inflate(R.layout.dialogsms, null); // 对话框
					tvSmsPay = (TextView) view.findViewById(R.id.tvdialog3);
					tvSmsPay.setText(objPayinfo.getMsgPay().getPay_tip());
					btnsmsPayok = (Button) view.findViewById(R.id.butsmsok);
					btnsmsPayCancel = (Button) view
							.findViewById(R.id.butsmscancel);
					buttonFlag = false;

					dlgSmsPay = GltBaseHelper.showOKDialog(this, view);
					dlgSmsPay.show(); // 无回执短信确定支付弹出框
					btnsmsPayok.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dlgSmsPay.dismiss();// 对话框消失
							smsFeeWayAction();
							buttonFlag = true;
						}
					}); // 无回执短信取消按钮

					btnsmsPayCancel.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dlgSmsPay.dismiss();// 对话框消失
							buttonFlag = true;
						}
					});
				} else if ("0".equals(objPayinfo.getMsgPay().getIs_tips())) {
					// The flag is cleared before sending and is not restored on this path; the
					// activity finishes when the SMS task reports.
					buttonFlag = false;
					smsFeeWayAction();
				}

			} else if (objPayinfo.getOperPay() != null && buttonFlag) {
				// Matches the operator branch in gltPayInitUI, with the same cents-to-yuan
				// division. Oper "1" here goes through the static purchase field rather than the
				// application's instance.
				int price = UtilText.StrToInt(objPayinfo.getOperPay().getFee()) / 100;
				if ("1".equals(objPayinfo.getOperPay().getOper())) {
					try {

						purchase.order(this,objPayinfo.getOperPay().getPaycode(),UtilText.StrToInt(objPayinfo.getOperPay().getNum()), orderInfo.getOrderId(), true, mListener);
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				} else if ("2".equals(objPayinfo.getOperPay().getOper())) {
					String cuOrder = UtilText.getUniOrderId();
					orderInfo.setOrderId(cuOrder);
					Utils.getInstances().setBaseInfo(this, true, false,
							GltConstUtil.Uni_Notify_Url);
					Utils.getInstances().pay(
									this,
									objPayinfo.getOperPay().getPaycode(),
									"YOUR_UNICOM_APP_ID",
									orderInfo.getGoodsName(),
									price + "",
									cuOrder,
									orderInfo.getAppid()
											+ "_" + orderInfo.getUid(),
									VacMode.single, new PayResultListener());

				} else if ("3".equals(objPayinfo.getOperPay().getOper())) {
					Intent intent = new Intent();
					intent.setClass(this, CTEStoreSDKActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("appcode", objPayinfo.getOperPay().getPaycode());
					bundle.putString("channelId", orderInfo.getChannel()); //渠道id
					bundle.putBoolean("ScreenHorizontal", false);
					bundle.putString("chargeName", orderInfo.getGoodsName()); //商品名称
					bundle.putInt("priceType", 0);
					bundle.putString("price", price + ""); //商品价格，单位元
					bundle.putString("requestId", orderInfo.getOrderId());//订单
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			}
		} else if (R.id.gPayInfoViewButton2 == v.getId()) { //订单信息详细显示面板
			// Each press toggles the order-detail panel between shown and hidden and switches the
			// arrow image to match.
			if (gGoodsInfoLayout.getVisibility() == View.VISIBLE) {
				gGoodsInfoLayout.setVisibility(View.GONE);
				gPayInfoViewButton2.setBackgroundResource(R.drawable.btn_select);

			} else {
				gGoodsInfoLayout.setVisibility(View.VISIBLE);
				gPayInfoViewButton2
						.setBackgroundResource(R.drawable.btn_select_up);
			}
		} else if (R.id.aliImagButton == v.getId()) {// 支付宝支付
			if (buttonFlag) {

				objDMInfo.setAlipay_click_num(objDMInfo.getAlipay_click_num() + 1);
				buttonFlag = false;
				InstallApkHelper mspHelper = new InstallApkHelper(this);
				// Same Alipay path as in gltPayInitUI, counted in alipay_click_num.
				if (!mspHelper.installApkToMobile("alipay_msp.apk",
						"com.alipay.android.app")) {
					buttonFlag = true;

				} else {
					if (!AliPayHelper.checkParnerInfo()) {// 检测到客户端partner和seller为空
						GltBaseHelper.showDialog(this,"提示", "缺少partner或者seller", R.drawable.infoicon);
					} else {
						aliPayProce();
					}
				}
			}
		} else if (R.id.upImagButton == v.getId()) {// 银联支付
			if (buttonFlag) {

				objDMInfo.setUpPay_click_num(objDMInfo.getUpPay_click_num() + 1);
				buttonFlag = false;
				// 判断手机上是否安装支付控件,如果没有，则安装

				InstallApkHelper mspHelper = new InstallApkHelper(this);
				if (!mspHelper.installApkToMobile("UPPayPlugin.apk",
						"com.unionpay.uppay")) {
					buttonFlag = true;
				} else {
					// When the UnionPay plug-in is present, the pay XML is built from the order
					// and the flow runs in GltUpPayInterface. Its outcome comes back to upHandler.
					String payXml = UpPayHelper.GetPayXmlFromOrderInfo(
							orderInfo, http);
					GltUpPayInterface upPayInterface = new GltUpPayInterface();
					upPayInterface.gltPayInterface(this, payXml, upHandler);
				}
			}
		}
	}
	
	// Maps the SDK's first flag to the stored result: 1 gives "1", 3 gives "-1" and any other
	// value gives "0". The second flag is stored as the result flag, the order is saved with type
	// "2", and the activity finishes with way "oper".
	public class PayResultListener implements Utils.UnipayPayResultListener {
		@Override
		public void PayResult(String paycode, int flag, int flag2, String error) {
			if(1==flag){
				orderInfo.setPayResult("1");
			}else if(3==flag){
				orderInfo.setPayResult("-1");
			}else{
				orderInfo.setPayResult("0");
			}
			orderInfo.setPayResultFlag(flag2+"");
			GltServerInfoGet.saveOrdersInfo(http, orderInfo, "2", isDebug);
			returnAppMsg("CU pay:"+ orderInfo.getPayResult()+",flag:"+orderInfo.getPayResultFlag(), orderInfo.getPayResult(), "oper");
			Log.v("gltglt","CU pay requestCode="+flag+";flag2:"+flag2+";code="+paycode+";error="+error);	
			
		}
	}
	// Handles the return from the store activity. requestCode is not checked, so any activity
	// result is treated as that payment, and a null Intent fails at getExtras.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int payResultCode = data.getExtras().getInt("resultCode");
		// Here resultCode 0 means success ("1"), 3 maps to "-1" and any other value to "0". The
		// code is also kept as the flag, and the order is saved with type "3".
		if(payResultCode == 0){
			orderInfo.setPayResult("1");
		}else if(3 == payResultCode) {
			orderInfo.setPayResult("-1");
		} else {
			orderInfo.setPayResult("0");
		}
		orderInfo.setPayResultFlag(payResultCode+"");
		GltServerInfoGet.saveOrdersInfo(http, orderInfo, "3", isDebug);
		returnAppMsg("CT pay:"+ orderInfo.getPayResult()+",flag:"+orderInfo.getPayResultFlag(), orderInfo.getPayResult(), "oper");
		Log.v("gltglt","CT pay requestCode="+requestCode+";resultCode="+resultCode+";data="+data);
	}
	/*
	 * 无回执短信方式
	 */
	private void smsFeeWayAction() {
		// Sends the no-receipt SMS payment. It shows a sending dialog, saves the SMS order on the
		// server, starts SMSTimerService with the message and the number of SMS to send, and then
		// starts a wait task that reports the outcome to mSmsNoCofirmHandler.
		viewSend = inflater.inflate(R.layout.smssend, null); // 短信发送对话框
		pbSmsSend = (ProgressBar) viewSend.findViewById(R.id.pbsmssend);
		tvSendSms = (TextView) viewSend.findViewById(R.id.tvdialog5);
		dlgSmsSend = GltBaseHelper.showOKDialog(this, viewSend);
		dlgSmsSend.show();
		// 发送短信，开启定时查询
		int smsPayCount = getSmsPayCount(orderInfo.getGoodsPrice(),orderInfo.getSmsPrice());
		// The SIM's IMSI and the target number and command from the server offer are saved with
		// the order before any SMS is sent.
		GltServerInfoGet.saveSmsOrdersInfo(this.http,orderInfo,objCardinfo.getImsiNum(),objPayinfo.getMsgPay().getSpno(),objPayinfo.getMsgPay().getCmd(),this.isDebug);
		Intent smsDoservice = new Intent(getApplicationContext(),SMSTimerService.class); // 传递短信数据
		smsDoservice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putString("type", "0");
		// A count of 0, from a missing or zero price, is passed through to the service unchanged.
		bundle.putInt("num", smsPayCount);// 看一共要发几条短信
		bundle.putSerializable("sms", objPayinfo.getMsgPay());
		smsDoservice.putExtras(bundle); // 将序列化数机放入intent中
		startService(smsDoservice);//激活服务
		smsPayNoCofirmTask = new SmsPayNoCofirmTask();
		smsPayNoCofirmThread = new Thread(smsPayNoCofirmTask);
		smsPayNoCofirmThread.start();
	}

	// 获取发送短信次数
	private int getSmsPayCount(String orderAmt, String chanelMaxAmt) {
		// Works out how many SMS of the channel's maximum amount cover the order, rounding up and
		// using only the whole part of each amount. For example, "10.00" against "3.00" gives 10/3
		// = 3 with a remainder, so 4, while against "2.00" it gives exactly 5.
		int payCount = 0;
		// Null or "0.00" amounts return 0 before any division by zero can occur.
		if (orderAmt == null || chanelMaxAmt == null||"0.00".equals(chanelMaxAmt)||"0.00".equals(orderAmt)) {
			return payCount;
		}
		// Both amounts must contain a '.', because the whole part is taken as the text before it.
		int orderamt = Integer.valueOf(orderAmt.substring(0, orderAmt.indexOf(".")));
		int channelmaxamt = Integer.valueOf(chanelMaxAmt.substring(0,chanelMaxAmt.indexOf(".")));
		if ((orderamt % channelmaxamt) == 0) {
			payCount = orderamt / channelmaxamt; 
		} else {
			payCount = orderamt / channelmaxamt + 1;
		}
		return payCount;
	}

	/**
	 * 初始化支付界面
	 */
	class InitTask implements Runnable {
		/**
		 * Runs on a background thread. It fetches the channel offer for the order and SIM,
		 * converts it into objPayinfo and updates orderInfo, and posts progress and the outcome to
		 * mInitHandler.
		 */
		private String showMsg = "";

		public void run() {
			// A non-empty static initTip replaces the default loading text sent with the success
			// message.
			if(initTip!=null && !"".equals(initTip)){
				showMsg = initTip;
			}
			else{
				showMsg = "正在初始化支付界面...";
			}
			// Progress targets are computed by reading the bar's current value from this worker
			// thread and adding 10 or 20.
			GltBaseHelper.SendHanderMsg(mInitHandler, 4, pbInit.getProgress()+ 10);// 设置进度条
			// A null offer, reported as no network, ends the flow with failure code 3.
			StructOfGetXmlInfo netXmlInfo= GltServerInfoGet.gltXmlServiceInfoGet(http,orderInfo, objCardinfo,isDebug);
			GltBaseHelper.SendHanderMsg(mInitHandler, 4, pbInit.getProgress()+ 20);// 设置进度条
			if (netXmlInfo == null) {
				GltBaseHelper.SendHanderMsg(mInitHandler, 3, "失败，无网络连接");
			} else {
				GltBaseHelper.SendHanderMsg(mInitHandler, 4, pbInit.getProgress()+ 20);// 设置进度条
				// 计费信息转换
				objPayinfo = GltInfoExchange.xmlInfoExchange(netXmlInfo,objCardinfo, orderInfo);
				if (objPayinfo == null) {
					GltBaseHelper.SendHanderMsg(mInitHandler, 3,"失败，订单信息转换失败.");
				} else {
					// No SMS channel in the offer clears smsFlag.
					if (objPayinfo.getMsgPay() == null) {
						smsFlag = false;
					}
					// 计费代码及地址转换
					orderInfo = GltInfoExchange.FeeWayPriceChange(objPayinfo,orderInfo);
					// The bar is filled before the success message, so the UI shows completion
					// before gltPayInitUI runs.
					GltBaseHelper.SendHanderMsg(mInitHandler, 4,pbInit.getMax());// 设置进度条
					GltBaseHelper.SendHanderMsg(mInitHandler, 0, showMsg);// 成功
				}
			}
		}
	}
	// Simulates a query: about 100 steps of 100 ms (roughly ten seconds), each moving the bar by
	// the step count, then a full bar, half a second's pause and a success message that returns
	// payResult "1". The first status text goes through mInitHandler, which writes to the same
	// tvInit view.
	class QueryTask implements Runnable {
		private String showMsg = "";//初始化信息
	    private int waitCount = 0;
		public void run() {
			showMsg = "正在查询...";
			GltBaseHelper.SendHanderMsg(mInitHandler, 1, showMsg);// 设置信息
			while (waitCount < 100) {// 循环
				++waitCount;
				GltBaseHelper.SendHanderMsg(mQueryHandler, 4, pbInit.getProgress()+ waitCount);// 设置进度条
				GltBaseHelper.ThreadSleep(100);
			}
			GltBaseHelper.SendHanderMsg(mQueryHandler, 4, pbInit.getMax());// 设置进度条
			GltBaseHelper.ThreadSleep(500);
			
			showMsg = "successs";
			GltBaseHelper.SendHanderMsg(mQueryHandler, 0, showMsg);// 成功
			
		}

	}
	// 支付宝支付结果回调
	private Handler aliPayHandler = new Handler() {
		// Parses the string returned by the Alipay SDK and sets the payment result, then saves the
		// order with type "4" and finishes. Any exception thrown while doing so only prints a
		// stack trace, and the activity stays open.
		public void handleMessage(android.os.Message msg) {
			try {			
				String rs = (String) msg.obj;
				Result result = new Result(rs);
				String rsFlag =  result.getResultStatus();
				Toast.makeText(TestActivity.this, rsFlag+":"+rs,Toast.LENGTH_SHORT).show();
				
				feeWay = "Aliapay";
				// The result starts at "0", so any status other than the two handled below counts
				// as a failure.
				orderInfo.setPayResult("0");
				switch (msg.what) {
				case 1:
					try {
						// Success needs both status "9000" and success="true" in the raw string.
						// Status "6001" maps to "-1".
						if (rsFlag.equals("9000")// "9000"
								&& rs.indexOf("success=\"true\"") != -1) {// 如果状态码为成功
							orderInfo.setPayResult("1");
						} else if (rsFlag.equals("6001")) {
							// "客户端取消"状态码
							orderInfo.setPayResult("-1");// 取消交易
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
				returnAppMsg("alipay res:"+ orderInfo.getPayResult()+",flag:"+rsFlag, orderInfo.getPayResult(), "alipay");
			} catch (Exception e) {

				e.printStackTrace();
			}
		};
	};

	// Receives callbacks from the Purchase SDK. Only onBillingFinish ends the payment;
	// onInitFinish forwards a message with what 10000 to the handler given at construction, and
	// the query and unsubscribe callbacks only print.
	public class IAPListener implements OnPurchaseListener {
		private final String TAG = "IAPListener";
		private Handler iapHandler;
		public IAPListener(Context context, Handler handler) { 
			iapHandler = handler;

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
			Log.d(TAG, "billing finish, status code = " + code);
			String result = "订购结果：订购成功";
			// Codes 102 and 104 count as success. With a null map, those codes leave the stored
			// result unchanged, and any other code sets "0" and uses the SDK's reason text.
			if (code != 102 && code != 104) {
				result = "订购结果：" + Purchase.getReason(code);
				orderInfo.setPayResult("0");
			}else if (arg1 != null) {
				String leftday = (String) arg1.get("LeftDay");
				if (leftday != null && leftday.trim().length() != 0)
					result += ",剩余时间 ： " + leftday;
				String orderID = (String) arg1.get("OrderId");
				if (orderID != null && orderID.trim().length() != 0)
					result += ",OrderID ： " + orderID;
				String paycode = (String) arg1.get("Paycode");
				if (paycode != null && paycode.trim().length() != 0)
					result += ",Paycode:" + paycode;
				String tradeID = (String) arg1.get("TradeID");
				if (tradeID != null && tradeID.trim().length() != 0)
					result += ",tradeID:" + tradeID;
				String ordertype = (String) arg1.get("OrderType");
				if (tradeID != null && tradeID.trim().length() != 0)
					result += ",ORDERTYPE:" + ordertype;
				orderInfo.setPayResult("1");				
			}
			// The save with type "1" and the return run for every billing code.
			orderInfo.setPayResultFlag(code+"");
			GltServerInfoGet.saveOrdersInfo(http, orderInfo, "1", isDebug);
			returnAppMsg("CM pay:"+ orderInfo.getPayResult()+",flag:"+orderInfo.getPayResultFlag(), orderInfo.getPayResult(), "oper");
			System.out.println(result);

		}

		@Override
		public void onInitFinish(int code) {
			Log.d(TAG, "Init finish, status code = " + code);
			// The init outcome is not handled here; it goes to IAPHandler as a message with what
			// 10000 and the reason text as obj.
			Message message = iapHandler.obtainMessage(10000);
			String result = "CM初始化结果：" + Purchase.getReason(code);
			message.obj = result;
			message.sendToTarget();
		}

		@Override
		public void onQueryFinish(int code, HashMap arg1) {
			Log.d(TAG, "license finish, status code = " + code);
			String result = "查询成功,该商品已购买";
			// Code 101 means the item was already bought. Only in that case are the returned
			// details appended to the printed text.
			if (code != 101) {
				result = "查询结果：" + Purchase.getReason(code);
			} else {
		
				String leftday = (String) arg1.get("LeftDay");
				if (leftday != null && leftday.trim().length() != 0)
					result += ",剩余时间 ： " + leftday;
				String orderID = (String) arg1.get("OrderId");
				if (orderID != null && orderID.trim().length() != 0)
					result += ",OrderID ： " + orderID;
				String paycode = (String) arg1.get("Paycode");
				if (paycode != null && paycode.trim().length() != 0)
					result += ",Paycode:" + paycode;
			}
			System.out.println(result);

		}

		@Override
		public void onUnsubscribeFinish(int code) {
			String result = "退订结果：" + Purchase.getReason(code);
			System.out.println(result);

		}

	}
	

	// 获取支付宝支付信息
	private void aliPayProce() {
		try {
			Log.i("ExternalPartner", "onItemClick");
		 	// Builds the Alipay order string, signs it with the configured key, URL-encodes the
		 	// signature and appends it with the sign type.
		 	String info =AliPayHelper.getAliOrderInfo(TestActivity.orderInfo);
			String sign = Rsa.sign(info, PartnerConfig.PRIVATE);
			sign = URLEncoder.encode(sign);
			info += "&sign=\"" + sign + "\"&" + AliPayHelper.getSignType();
			Log.i("ExternalPartner", "start pay");
			Log.i(TAG, "info = " + info);
			// This local copy of the signed order string shadows the static orderInfo field for
			// the rest of the method.
			final String orderInfo = info;
			// start the pay.
			new Thread() {
				// alipay.pay returns the result string to this thread, so the call runs off the UI
				// thread. The result is then posted to aliPayHandler with what 1, the only case it
				// treats as a payment reply.
				public void run() {
					AliPay alipay = new AliPay(TestActivity.this,
							aliPayHandler);
					String result = alipay.pay(orderInfo);
					Log.i(TAG, "result = " + result);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					aliPayHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception e1) {
			// Any exception while signing or encoding shows the signing-failed dialog, and the
			// guard flag stays cleared.
			GltBaseHelper.showDialog(this,"提示", getResources().getString(R.string.order_sign_failed),android.R.drawable.ic_dialog_alert);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();		
	}
	/*
	 * 拼接统计信息返回
	 * */
	private String countResult(String msg){
		// Appends the statistics after a '#', for example
		// "msg#pay_type:SMS|installed_component:Aliapay|component_click_num:1,0,0|new_install:null".
		// The click counts are in the order SMS, Alipay, UnionPay.
		msg = msg
				+ "#"
				+ "pay_type:" + feeWay + "|"
				+ "installed_component:"
				+ objDMInfo.getInstalled_component() + "|"
				+ "component_click_num:"
				+ objDMInfo.getSms_click_num() + "," // M
				+ objDMInfo.getAlipay_click_num() + "," // A
				+ objDMInfo.getUpPay_click_num() + "|" // U
				+ "new_install:" + objDMInfo.getNew_install();
		return msg;
	}
	// -------------------------------------------------------------------------
	Handler upHandler = new Handler() { // 银联支付的回调
		// Every UnionPay reply re-enables the buttons, but only "success" ends the activity. Any
		// other reply leaves it open so the user can choose again.
		public void handleMessage(android.os.Message msg) {
			buttonFlag = true; // 银联，支付宝的点击回调时都要对buttonFlag的值进行寄存
			if (((String) msg.obj).equals("success")) {
				feeWay = "UnionPay";
				returnAppMsg("您已支付成功", "1",  "unionpay");
			}

		}
	};

	// ------------------------------------------------------------------------
	// 无回执短信方式支付结果回调表现函数
	private Handler mSmsNoCofirmHandler = new Handler() {
		// Handles SMS task messages on the UI thread: arg1 1 updates the sending text, 0 closes
		// the dialog and reports success, and any other value closes it and reports a failure.
		public void handleMessage(android.os.Message msg) {
			if (1 == msg.arg1) {// 设置信息
				String retMsg = (String) msg.obj;
				tvSendSms.setText(retMsg);
			} else if (0 == msg.arg1) {
				if (!smsPayNoCofirmThread.isInterrupted()) {
					smsPayNoCofirmThread.interrupt();
					if (smsPayNoCofirmTask != null) {
						smsPayNoCofirmTask = null;
					}
					smsPayNoCofirmThread = null;
				}
				dlgSmsSend.dismiss();
				pbSmsSend = null;
				final String retMsg = (String) msg.obj;
				feeWay = "SMS";
				// When the offer's get_result is "1", the user must acknowledge the result dialog
				// before the activity returns success. Otherwise it returns at once.
				if ("1".equals(objPayinfo.getMsgPay().getGet_result())) {
					tvSmsNo.setText(retMsg);
					adSmsNo = GltBaseHelper.showOKDialog(TestActivity.this,viewSmsNo);
					adSmsNo.show();// 无回执短信确定支付弹出框
					btnsmsNo.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							adSmsNo.dismiss();// 对话框消失
							returnAppMsg(retMsg, "1", "sms");							
						}
					});
				} else {	
					returnAppMsg(retMsg,"1", "sms");
				}

			} else {
				// 销毁线程
				if (!smsPayNoCofirmThread.isInterrupted()) {
					smsPayNoCofirmThread.interrupt();
					if (smsPayNoCofirmTask != null) {
						smsPayNoCofirmTask = null;
					}
					smsPayNoCofirmThread = null;
				}
				dlgSmsSend.dismiss();
				dlgSmsSend = null;
				String retMsg = (String) msg.obj;
				if (retMsg == null) {
					retMsg = "未知异常，支付失败。";
				}
				feeWay = "SMS";
				String code = "0";
				if(msg.arg1 == 0){
					code = "1";
				}
				returnAppMsg(retMsg, code, "sms");
			}
			super.handleMessage(msg);
		};
	};

	// Reports the SMS payment as complete after a fixed wait, without consulting SMSTimerService.
	private class SmsPayNoCofirmTask implements Runnable {
		private String showMsg = "";
		private String retMsg = "";

		public SmsPayNoCofirmTask() {
		}
		// 等待短信发送后返回支付完成
		public void run() {
			showMsg = "请稍等，正在进行支付中...";
			GltBaseHelper.SendHanderMsg(mSmsNoCofirmHandler, 1, showMsg);
			GltBaseHelper.ThreadSleep(10000); // 10s
			// The progress bar is set from this worker thread once the wait ends.
			pbSmsSend.setProgress(pbSmsSend.getMax());
			retMsg = "尊敬的用户，您已完成支付，谢谢。";
			// The success message closes the sending dialog and returns payResult "1" through
			// mSmsNoCofirmHandler.
			GltBaseHelper.SendHanderMsg(mSmsNoCofirmHandler, 0, retMsg);
		}
	}
}
