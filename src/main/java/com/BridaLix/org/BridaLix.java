package com.BridaLix.org;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.tortevio.pay.ui.GltPayUtil;
import com.tortevio.pay.util.GltServerInfoGet;
import com.unicom.dcLoader.Utils;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class BridaLix extends Cocos2dxActivity {
	static final String TAG = "BridaLix";
	
	/**
	 * Price per item index. payIAP uses its argument as the index, so that argument must be 0..7.
	 */
	private final int[] arryPrice = { 
		10, 300, 600, 1000, 1500, 2900, 3000, 2000
	};
	
	private final static String CHANNEL_FILE = "mmiap.xml";
    private  static String softcode = "";// 小额软件计费代码
    private  static String softkey = "";// 小额软件key
    private  static String gamename = "";// 应用名
    private  static String company = "";// 游戏开发商的名称
    private  static String goodname = "";
    private  static String costmoney = "";
    private  static String goodsubid = "";
    private  static String servicephone = "";// 开发商客服热线
    
    private int mType = -1;
    private int mPayType;

	static int param = 0;
	public static List mQOderList;
	public  static String mProvidersID = null;
    private static int mRecordPrice = 0;

	final String APPID = "YOUR_APP_ID";// 替换为应用的APPID
	final String APPKEY = "YOUR_APP_KEY";// 替换为应用APPID对应的KEY
	private FeeInfo mmFeeInfo = new FeeInfo();

	static {
		// Loaded when the class initializes, before any native method below can be called.
		System.loadLibrary("cocos2dcpp");
	}
	private String channelID;
	
	public String IMSI;

	public int[] getArrayPrice() {
		return arryPrice;
	}

	public Handler getPayHandler() {
		return payHandler;
	}
	
	public Handler getGiftHandler() {
		return giftHandler;
	}

	/**
	 * Appends the price to the order, e.g. 300 gives "...goodsDesc=description&goodsPrice=300".
	 * Always returns the price it was given.
	 */
	public int mytest(int price) {
		String excutFlag = "0";
		String isDebug = "0";
		String strOrder = "appid=1&uid=1510&channel=101&goodsName=钻石&goodsDesc=description&";
		strOrder+="goodsPrice="+String.valueOf(price);
		GltPayUtil.getInstance(this).gltPay(payHandler, excutFlag, strOrder, isDebug, "0");
		return price;
	}
	
	class GiftDelivery implements Runnable {
		@Override
		public void run() {
			Log.d("com.PopPet.org", "GiftDelivery.run()");
			// Only a true result posts message 1 with arg1 10, which makes giftHandler show the
			// beginner offer.
			boolean ret = GltServerInfoGet.gift(BridaLix.this, "1", "1510", "101");
			if (ret) {
				Log.v("com.PopPet.org", "ret = false!");
				Message message = new Message();
				message.what = 1;
				message.arg1 = 10;
				giftHandler.sendMessage(message);
			}
		}
	}
	
	final void openUrl(String url) {
		final EditText et = new EditText(this);
		// The key listener limits entry to digits. The positive button passes the text to
		// InputCDKeyDlgListener.
		et.setKeyListener(new MyNumberKeyListener()); //只允许输入数字
		new AlertDialog.Builder(this)
			.setTitle("请输入兑换码")
			.setIcon(android.R.drawable.ic_dialog_info)
			.setView(et)
			.setPositiveButton("确定", new InputCDKeyDlgListener(this, et))
			.setNegativeButton("取消", null)
			.show();
	}
	
	public void beginnerOffer(int gift) {
		// Accepting starts the fixed-price order in GiveGiftDlgListener. Cancel only closes the
		// dialog.
		new AlertDialog.Builder(this)
		.setTitle("1毛大礼包来了！")
		.setMessage("现在只需0.1元即可获得价值3元的25颗钻石！请点击领取，还等什么！")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton("领取", new GiveGiftDlgListener(this))
		.setNegativeButton("取消", null)
		.show();
	}

	private static native void nativePayOnce(Boolean enabled);
	private static native void nativePay20(Boolean enabled);
	private static native void nativePay29(Boolean enabled);
	private static native void nativePayNo(int cmccNo, int uniNo, int telNo);
	private static native void nativePayType(int type);
	static native void nativeWebPrizeSuccess();
    private static native String nativeGetString(int type);
    private static native void nativeGetPackageInfo(String packageName, String versionName, int versionCode, String appName);
    private static native void nativeAddCoin(int addCoins);
    private static native void nativeExit();
	private Handler payHandler;
	private Handler giftHandler;
	public static final int PAY_TYPE_TEL = 0;
	public static final int PAY_TYPE_MM = 1;
	public static final int PAY_TYPE_UNI = 2;
	public static final int PAY_TYPE_IOS = 3;
	public static final int PAY_TYPE_QPAY = 4;
    public static final int PAY_TYPE_MM_CRACK = 5;
    public static final int PAY_TYPE_MIPAY = 6;
    
	/**
	 * Several pay numbers share a value: MI, TEL and QAPY are 0, UNI and CMCC are 1.
	 */
	private static final int PAYNO_TEL = 0;
	private static final int PAYNO_MI = 0;
    private static final int PAYNO_UNI = 1;
    private static final int PAYNO_CMCC = 1;
    private static final int PAYNO_QAPY = 0;

    public void addCoin(int addCoins){
    	nativeAddCoin(addCoins);
    }
    public void exitGame(){
    	nativeExit();
    }
	public BridaLix()
	{
		super();
		// Both handlers are built here, so they exist before onCreate and are bound to the thread
		// that constructs the activity.
		giftHandler = new GiftMessageHandler(this);
		payHandler = new PayHandler(this);
	}

	void createHandler(){}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// mMain is set first so static code can reach this instance during the init steps that
		// follow. Native code receives the package info before the pay setup.
		BridaLix.mMain = this;
		getPackageInfo();
		initGamePay();
		
		GltPayUtil.getInstance(this).init("1", "1510", "101");
		new Thread(new GiftDelivery()).start();
		
	}
	
	/**
	 * 描述: 获取应用软件信息.
	 */
	private void getPackageInfo() {

		PackageManager packageManager = getPackageManager();
		String packageName    = null;
		String versionName = null;
		int versionCode    = 0;
        String appName  = null;

        try {
        	PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

        	packageName    = packageInfo.packageName;
        	versionName = packageInfo.versionName;
        	versionCode    = packageInfo.versionCode;
        	appName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName,  PackageManager.GET_META_DATA)).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// If the lookup fails, native code still receives nulls and versionCode 0.
		nativeGetPackageInfo(packageName, versionName, versionCode, appName);
	}
	
	private void initGamePay() {
		IMSI = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		// The IMSI is capped at 15 characters, the length limit of an IMSI.
		if (IMSI == null)
			IMSI = "";
		if (IMSI.length() > 15)
			IMSI = IMSI.substring(0, 15);
		initOperatorSDK();
		// Native code receives the pay type before the pay numbers.
		nativePayType(getPayTypeFromParams());
		nativePayNo(PAYNO_CMCC, PAYNO_UNI, PAYNO_TEL);
	}
	
	public int getPayType() {
		return mPayType;
	}

	public String getStringCode(int param)
	{
		return nativeGetString(param);

	}
	public int getType() {
		return mType;
	}

	public void initMM() {
		mmFeeInfo.loadXmlFile(this, "feedata.xml");
			// The 10 and 2900 price points are enabled in native code only when the fee file
			// returns a code for them.
			if (mmFeeInfo.getFeeCodeByPrice(10) != "") {
				nativePayOnce(true);
			}
			if (mmFeeInfo.getFeeCodeByPrice(2900) != "") {
				nativePay29(true);
			}
	}
	public void initOperatorSDK() {
		initMM();
	}
	public void initTelEGmaePay() {
		mmFeeInfo.loadXmlFile(this, "feedata_tel_egame.xml");
		if (mmFeeInfo.getFeeCodeByPrice(2000) != "") {
			nativePay20(true);
		}
	}
	public void initTelTianYiPay(){
		mmFeeInfo.loadXmlFile(this, "feedata_tel_tianyi.xml");
		if (mmFeeInfo.getFeeCodeByPrice(2000) != "") {
			nativePay20(true);
		}
	}
	
	public void initUniPay() {
		mmFeeInfo.loadXmlFile(this, "feedata_uni.xml");
		// These values are stored in static fields, so the last init call wins. gamename stays
		// unchanged if the label lookup fails.
		softcode = mmFeeInfo.getmAppId();
		softkey = mmFeeInfo.getmAppKey();
		company = mmFeeInfo.getmCompany();
		servicephone = mmFeeInfo.getmTel();
		String packageName = getPackageName();
		PackageManager packageManager = getPackageManager();
		ApplicationInfo info = null;
		try {
			info = packageManager.getApplicationInfo(
					packageName, PackageManager.GET_META_DATA);
			gamename = packageManager.getApplicationLabel(info).toString();//应用名
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	public void initUniWoPay(){
		mmFeeInfo.loadXmlFile(this, "feedata_uni_wo.xml");
		Utils.getInstances().initSDK(this,0);
	}
	final void payIAP(int type) {
		Log.d("bridalix", "payIAP.type = "+type);
		// The type also indexes arryPrice.
		setType(type);
		int price = arryPrice[type];
		int payType = getPayTypeFromParams();
		setPayType(payType);
		// If no case matches, state stays 0 and the purchase is still recorded.
		int state = 0;
		switch (payType) {
		case PAY_TYPE_TEL:
				state = mytest(price);	
			break;
		case PAY_TYPE_MM:
			state = mytest(price);	
			break;
		case PAY_TYPE_UNI:
				state = mytest(price);	
			break;
		case PAY_TYPE_QPAY:
				state = mytest(price);	
			break;
		case PAY_TYPE_MM_CRACK:
				state = mytest(price);	
			break;
		case PAY_TYPE_MIPAY:
				state = mytest(price);	
			break;
		default:
			break;
		}

		if (state >= 0) {
			recordPurchaseEvent(type);
		} else {
			// On a negative state the type is reset to -1 and addCoin(-1) is passed to native
			// code.
			setType(-1);
			addCoin(-1);
			Toast.makeText(this, "此价格的礼包已经卖完！请选择其他礼包", Toast.LENGTH_SHORT).show();
		}
	}

	final void showExitAlert() {
		ExitDlgListener listener = new ExitDlgListener();
		new AlertDialog.Builder(this).setTitle("确定要退出游戏吗？")
				.setPositiveButton("确定", listener).setNegativeButton("取消", null)
				.show();
	}
	
	public void recordPurchaseEvent(int type) {}
	public void recordBillSuccessEvent(int price,
			String channel) {}
	
	void setPayType(int payType) {
		 mPayType = payType;
	}
	public void setType(int type) {
		mType = type;
	}
	static public void showNoPayMsg() {
		Message message = new Message();
		message.what = HANDLER_MSG_BBS;
		message.obj = "抱歉！暂时无法支付！";
		mHandler.sendMessage(message);
	}
	
	public void showSupportDlg() {
		new AlertDialog.Builder(this).setTitle("联系客服")
				.setMessage("电话：010-00000000\n手机：10000000000\nQ  Q：100000" +
						"\n邮箱：" +
						"100000@mail.example" +
						"\nIMSI :  " +
						IMSI)
				.setPositiveButton("确定", null).show();
	}

	final void showToast(String errMsg) {
		Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
	}

	final void showWebPrize(int paramInt1, int paramInt2) {}

	static public void openUrlMsg(String url){
		Message message = new Message();
		message.what = HANDLER_MSG_ONLIENCHECK;
		message.obj = "http://www.baidu.com";
		mHandler.sendMessage(message);
	}
	
	static public void addCoinMsg(int param){
		Message message = new Message();
		message.what = HANDLER_MSG_ADDCOIN;
		message.arg1 = param;
		mHandler.sendMessage(message);
	}
	
	static public void showExitMsg(){
		Message message = new Message();
		message.what = HANDLER_MSG_EXIT;
		mHandler.sendMessage(message);
	}
	
	static public void showWebPrizeMsg(int param1, int param2){
		Message message = new Message();
		// Code 6 has no constant. It must stay distinct from the HANDLER_MSG_* values 1 to 5.
		message.what = 6;
		message.arg1 = param1;
		message.arg2 = param2;
		mHandler.sendMessage(message);
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests an RGB565 colour buffer with no alpha, a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }
	
	private final static int HANDLER_MSG_ADDCOIN = 1;
	private final static int HANDLER_MSG_EXIT = 2;
	private final static int HANDLER_MSG_MOREGAME = 3;
	private final static int HANDLER_MSG_BBS = 4;
	private final static int HANDLER_MSG_ONLIENCHECK = 5;
	private static Handler mHandler = new MainMessageHandler();

	/**
	 * 描述: 处理各静态方法发来的消息，作用于 mMain.
	 */
	private static class MainMessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MSG_ADDCOIN:
				mMain.addCoin(msg.arg1);
				break;
			case HANDLER_MSG_BBS:
				mMain.showToast((String) msg.obj);
				break;
			case HANDLER_MSG_ONLIENCHECK:
				mMain.openUrl((String) msg.obj);
				break;
			case 6:
				mMain.showWebPrize(msg.arg1, msg.arg2);
				break;
			case HANDLER_MSG_EXIT:
				mMain.showExitAlert();
				break;
			default:
				break;
			}
		}
	}
	static BridaLix mMain = null;
	
	/**
	 * 描述: 退出确认监听类.
	 */
	private class ExitDlgListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			nativeExit();
		}
	}
	public static String getSimOperator(Context context){
		TelephonyManager telephonyManager = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));
		String operator = telephonyManager.getSimOperator();
		// Returns "" when the SIM operator is null or matches none of the listed codes.
		String simoperator = "";
		if (operator != null) {
			if (operator.equals("46000") || operator.equals("46002")
					|| operator.equals("46007")) {
				simoperator = "SZX";
			} else if (operator.equals("46001")) {
				simoperator = "UNICOM";
			} else if (operator.equals("46003")) {
				simoperator = "TELECOM";
			}
		}
		return simoperator;
	}
	
	private int getOperatorPayType(){
		String operator = getSimOperator(this);
		// SZX maps to MM and UNICOM to UNI. Everything else, including "", maps to QPAY, so TEL,
		// IOS, MM_CRACK and MIPAY never come from here.
		if(operator.equals("SZX")){
			return PAY_TYPE_MM;
		}
		if(operator.equals("UNICOM")){
			return PAY_TYPE_UNI;
		}
		if(operator.equals("TELECOM")){
			return PAY_TYPE_QPAY;
		}
		return PAY_TYPE_QPAY;
	}

	int getPayTypeFromParams() {
		return getOperatorPayType();
	}
	
	public static String getDeviceInfo(Context context) {  
	    try{  
	      org.json.JSONObject json = new org.json.JSONObject();  
	      android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context  
	          .getSystemService(Context.TELEPHONY_SERVICE);  
	      String device_id = tm.getDeviceId();  
	      android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context  
	          .getSystemService(Context.WIFI_SERVICE);  
	      String mac = wifi.getConnectionInfo().getMacAddress();  
	      json.put("mac", mac);  
	      // The ID falls back from device ID to MAC to ANDROID_ID. The result is JSON with "mac"
	      // and "device_id" keys.
	      if( TextUtils.isEmpty(device_id) ){  
	        device_id = mac;  
	      }  
	      if( TextUtils.isEmpty(device_id) ){  
	        device_id = android.provider.Settings.Secure.getString(  
	            context.getContentResolver(),  
	            android.provider.Settings.Secure.ANDROID_ID );  
	      }  
	      json.put("device_id", device_id);  
	      return json.toString();  
	    }catch(Exception e){  
	      e.printStackTrace();  
	    }  
	    return null;  
	  }   
}
