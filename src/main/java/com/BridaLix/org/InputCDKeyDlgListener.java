package com.BridaLix.org;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.tortevio.pay.ui.GltPayUtil;

public class InputCDKeyDlgListener implements DialogInterface.OnClickListener {
	private Activity context = null;
	private EditText et = null;
	
	public InputCDKeyDlgListener(Activity activity, EditText editText) {
		context = activity;
		et = editText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String phonenum = et.getText().toString();
		// Empty input only shows a toast and no order is sent. The positive button still closes
		// the dialog.
		if (TextUtils.isEmpty(phonenum)) {
	        Toast.makeText(context, "输入不能为空", Toast.LENGTH_SHORT).show();
		} else {
			String excutFlag = "0";
			String isDebug = "0";
			// The input is URL-encoded so that & or = cannot break the key=value order string.
			// goodsPrice -1 goes with requestType=rewards.
			String strOrder = "appid=1&uid=1510&channel=101&goodsName=钻石&goodsDesc=description&goodsPrice=-1&requestType=rewards&phoneNO="+Uri.encode(phonenum);
			Log.v("com.PopPet.org", "strOrder=" + strOrder);		
			GltPayUtil.getInstance(context).gltPay(((BridaLix)context).getPayHandler(), excutFlag, strOrder, isDebug, "0");
		}
	}
}
