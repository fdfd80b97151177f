package com.tortevio.pay.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 检测并安装支付组件
 */
public class InstallApkHelper {
	private Context context;

	public InstallApkHelper(Context context) {
		this.context = context;
	}

	public boolean checkApkIsInstalled(String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 已安装时返回true；否则从assets取出apk开始安装，返回false
	 */
	public boolean installApkToMobile(String apkName, String packageName) {
		if (checkApkIsInstalled(packageName)) {
			return true;
		}
		try {
			File file = new File(context.getCacheDir(), apkName);
			InputStream in = context.getAssets().open(apkName);
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			for (int n = in.read(buf); n > 0; n = in.read(buf)) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e("InstallApkHelper", apkName + ":" + e);
		}
		return false;
	}
}
