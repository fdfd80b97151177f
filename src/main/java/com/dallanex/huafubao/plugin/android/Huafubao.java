/*
 * Validates a CP order, hands it to an installed billing app, and reports each failure through
 * HuafubaoListener. setRequest checks the required fields, then whether a network is available,
 * then whether the billing package is installed. If the package is installed, an explicit intent
 * starts its billing activity for a result. If not, and the listener agrees, a progress dialog is
 * shown and a MyNetwork2 thread sends a JSON version request. The handler receives the reply,
 * dismisses the dialog and offers to open the returned download URL. The dialog, gson and
 * versionRetVo fields are shared between that request path and the handler.
 */
package com.dallanex.huafubao.plugin.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dallanex.huafubao.plugin.android.net.MyNetwork2;
import com.dallanex.huafubao.plugin.android.vo.VersionRetVO;
import com.dallanex.huafubao.plugin.android.vo.VersionVO;

import java.util.ArrayList;
import java.util.List;

public class Huafubao {
	
	public static final String PACKAGAENAME = "com.dallanex.huafubao";
	public static final String BILLINGNAME = "com.dallanex.huafubao.ui.BillingActivity";

	public static final String SUCC = "succ";
	public static final String CHINA_MOBILE = "中国移动";
	public static final String CHINA_TELECOM = "中国电信";
	public static final String CHINA_UNICOM = "中国联通";
	//===========请求、返回 码==================
	public static final int HUAFUBAOREQCODE = 5554;
	public static final int HUAFUBAORESULTCODE = 5556;
	//================== 错误编码=================
	public static final int ERROR_NO_MERID = 1;//商户号不能为空
	public static final String ERROR_NO_MERID_STR = "商户号不能为空！";
	public static final int ERROR_NO_GOODSID = 2;//商品号不能为空
	public static final String ERROR_NO_GOODSID_STR = "商品号不能为空！";
	public static final int ERROR_NO_ORDERID = 3;//订单号不能为空
	public static final String ERROR_NO_ORDERID_STR = "定单号不能为空！";
	public static final int ERROR_NO_MERDATE = 4;//日期不能为空
	public static final String ERROR_NO_MERDATE_STR = "定单日期不能为空！";
	public static final int ERROR_NO_AMOUNT = 5;//金额不能为空
	public static final String ERROR_NO_AMOUNT_STR = "商品金额不能为空！";
	public static final int ERROR_NO_INSTALL = 6;//没有安装支付应用
	public static final String ERROR_NO_INSTALL_STR = "没有安装话费支付服务软件！";
	public static final int ERROR_NO_NETWORK = 7;//没有可用网络
	public static final String ERROR_NO_NETWORK_STR = "没有可用的网络！";
	public static final int ERROR_NO_CHINA_MOBILE = 8;//不是中国移动号码
	public static final String ERROR_NO_CHINA_MOBILE_STR = "";
	private Activity activity;
	private HuafubaoListener huafubaoListener;
	
	public Huafubao(Activity activity, HuafubaoListener huafubaoListener) {
		this.activity = activity;
		this.huafubaoListener = huafubaoListener;
	}
		
	
	/**
	 * setRequest sets this before the network thread starts, and the handler dismisses it, relying
	 * on it being non-null.
	 */
	Dialog dialog = null;
	GsonBuilder gsonBuilder = null;
	/**
	 * setRequest builds this just before sending the request, and the handler reuses it to parse
	 * the reply.
	 */
	Gson gson = null;
	
	VersionRetVO versionRetVo = null;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, so
	 * Huafubao needs a thread with a looper, normally the UI thread, for its dialogs. Each message
	 * carries either the string "9", handled as a network failure, or the JSON reply.
	 */
	private Handler handler = new Handler(){
    	@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			if ("9".equals(msg.obj)) {
				if(huafubaoListener.onError(ERROR_NO_NETWORK, ERROR_NO_NETWORK_STR))
					Toast.makeText(activity, ERROR_NO_NETWORK_STR, Toast.LENGTH_SHORT).show();
				return;
			}
			// Kept in a field because the click listener below reads its URL later, after
			// handleMessage has returned.
			versionRetVo = gson.fromJson((String)msg.obj, VersionRetVO.class );
			// 询问是否下载安装支付服务
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("提示")
					.setMessage(
							"您手机上没有安装安全支付服务，是否安装？")
					.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
													int which) {
								simpleDownload(versionRetVo.URL);
							}
			});
			builder.setNegativeButton("取消", null);
			builder.create().show();
			super.handleMessage(msg);
		}
    };
	
	/**
	 * Opens the URL with ACTION_VIEW, leaving it to whichever app handles that URI rather than
	 * downloading in this process.
	 */
	private  void simpleDownload(String url) {
		Uri uri = Uri.parse(url);		 
	    Intent web = new Intent(Intent.ACTION_VIEW, uri);
	    activity.startActivity(web);
	}
	/**
	 * Stops at the first failing check, so each call reports at most one error. A listener that
	 * returns true asks for the default toast, and for a missing billing app it also starts the
	 * version check. A listener that returns false ends the call with nothing shown.
	 */
	public void setRequest(CP cp){
		if(this.checkCP(cp)){
			if(!this.checkNetwork(activity)){
				if(huafubaoListener.onError(ERROR_NO_NETWORK, ERROR_NO_NETWORK_STR))
					Toast.makeText(activity, ERROR_NO_NETWORK_STR, Toast.LENGTH_SHORT).show();
				return;
			}
			if(!isAvilible(PACKAGAENAME)){
				if(huafubaoListener.onError(ERROR_NO_INSTALL, ERROR_NO_INSTALL_STR)){
					dialog = ProgressDialog.show(activity,"提示",
							"正在检查安全支付环境....");
					VersionVO version = new VersionVO();
					version.versionCode = "1.0";
					version.type = "1";
					gsonBuilder = new GsonBuilder();
					gsonBuilder.excludeFieldsWithoutExposeAnnotation();
					gson = gsonBuilder.create();
					String json= gson.toJson(version);
					// Nothing is launched on this path, and the order is not resubmitted when the
					// reply arrives.
					new MyNetwork2(handler, MyNetwork2.REQUPDATE_AUTO,json).start();
				}
			}else{
				this.lauch(cp);
			}
		}
	}
	
	/**
	 * Only seven fields travel as extras; version and sign are not sent. The result comes back to
	 * the activity's onActivityResult under request code 5554.
	 */
	private void lauch(CP cp){

		Intent intent = new Intent();
		ComponentName cn = new ComponentName( PACKAGAENAME,  BILLINGNAME   );
		intent.setComponent	(cn);
		intent.putExtra(CP.MERID_STRING, cp.merId);
		intent.putExtra(CP.GOODSID_STRING, cp.goodsId);
		intent.putExtra(CP.ORDERID_STRING, cp.orderId);
		intent.putExtra(CP.MERDATE_STRING, cp.merDate);
		intent.putExtra(CP.AMOUNT_STRING, cp.amount);
		intent.putExtra(CP.MERPRIV_STRING, cp.merPriv);
		intent.putExtra(CP.EXPAND_STRING, cp.expand);
		activity.startActivityForResult(intent,  HUAFUBAOREQCODE );

	}
	/**
	 * Checks run in the order merId, goodsId, orderId, merDate, amount, and an empty string fails
	 * the same way as null.
	 */
	private boolean checkCP(CP cp){
		if(cp.merId == null || "".equals(cp.merId)){
			if(huafubaoListener.onError(ERROR_NO_MERID, ERROR_NO_MERID_STR))
				Toast.makeText(activity, ERROR_NO_MERID_STR, Toast.LENGTH_SHORT).show();
			return false;
		} 
		if(cp.goodsId == null || "".equals(cp.goodsId)){
			if(huafubaoListener.onError(ERROR_NO_GOODSID, ERROR_NO_GOODSID_STR))
				Toast.makeText(activity, ERROR_NO_GOODSID_STR, Toast.LENGTH_SHORT).show();
			return false;
		} 

		if(cp.orderId == null || "".equals(cp.orderId)){
			if(huafubaoListener.onError(ERROR_NO_ORDERID, ERROR_NO_ORDERID_STR))
				Toast.makeText(activity, ERROR_NO_ORDERID_STR, Toast.LENGTH_SHORT).show();
			return false;
		} 

		if(cp.merDate == null || "".equals(cp.merDate)){
			if(huafubaoListener.onError(ERROR_NO_MERDATE, ERROR_NO_MERDATE_STR))
				Toast.makeText(activity, ERROR_NO_MERDATE_STR, Toast.LENGTH_SHORT).show();
			return false;
		} 

		if(cp.amount == null || "".equals(cp.amount)){
			if(huafubaoListener.onError(ERROR_NO_AMOUNT, ERROR_NO_AMOUNT_STR))
				Toast.makeText(activity, ERROR_NO_AMOUNT_STR, Toast.LENGTH_SHORT).show();
			return false;
		} 
		// Replaces a null optional field with "" so that no extra is null; the empty-string branch
		// changes nothing.
		if(cp.merPriv == null || "".equals(cp.merPriv)){
			cp.merPriv = "";
		}
		if(cp.expand == null || "".equals(cp.expand)){
			cp.expand = "";
		}
		return true;
	}
	
	
	 /**
	  * Returns false when there is no active network, and otherwise whatever isAvailable reports
	  * for that network.
	  */
	 private boolean checkNetwork(Context context) {
	      boolean netstate = false;
	      ConnectivityManager connectivity = (ConnectivityManager)
	       context.getSystemService(Context.CONNECTIVITY_SERVICE);
	      NetworkInfo info = connectivity.getActiveNetworkInfo();
	      if (info != null) {
	        netstate = info.isAvailable();
	      }
	    return netstate;
	 }
	public static String getNetworkOperatorName(Context context){
		TelephonyManager mTelephonyManager = (TelephonyManager)
		context.getSystemService(Context.TELEPHONY_SERVICE);
		String operatorName = mTelephonyManager.getNetworkOperatorName();
		return operatorName;
		}

	
	/**
	 * Scans the whole installed-package list for an exact name match; a null list yields false.
	 */
	public boolean isAvilible(String packageName) {
		// 获取packagemanager
		final PackageManager packageManager = activity.getPackageManager();// 获取packagemanager
		// 获取所有已安装程序的包信息
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		// 用于存储所有已安装程序的包名
		List<String> pName = new ArrayList<String>();
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
	}
	
	
	
	public interface HuafubaoListener {
		public boolean onError(int errorCode, String errorMsg);//错误回调
	}
}
