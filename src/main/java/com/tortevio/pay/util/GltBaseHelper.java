package com.tortevio.pay.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

public class GltBaseHelper {
	/** 以view为内容的对话框，由调用方show */
	public static AlertDialog showOKDialog(Context context, View view) {
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return new AlertDialog.Builder(context).setView(view).setCancelable(false).create();
	}

	public static void showDialog(Context context, String title, String msg, int icoid) {
		new AlertDialog.Builder(context).setIcon(icoid).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", null).show();
	}

	public static void showErrorDialog(Context context, String msg) {
		showDialog(context, "提示", msg, android.R.drawable.ic_dialog_alert);
	}

	/** arg1 为消息类型，obj 为文字 */
	public static void SendHanderMsg(Handler handler, int arg1, String obj) {
		Message msg = handler.obtainMessage();
		msg.arg1 = arg1;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	/** arg1 为消息类型，arg2 为进度 */
	public static void SendHanderMsg(Handler handler, int arg1, int arg2) {
		Message msg = handler.obtainMessage();
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		handler.sendMessage(msg);
	}

	public static void ThreadSleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
