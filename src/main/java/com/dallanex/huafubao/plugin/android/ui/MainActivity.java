/*
 * Demo screen: tapping its button fills a CP payment request and passes it to Huafubao, and any
 * error reported back through the listener is shown in a dialog.
 */
package com.dallanex.huafubao.plugin.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dallanex.huafubao.plugin.android.CP;
import com.dallanex.huafubao.plugin.android.Huafubao;
import com.dallanex.huafubao.plugin.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends Activity implements Huafubao.HuafubaoListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);
        
        Button btnCheck = (Button)findViewById(R.id.btnCheck);
        btnCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CP cp = new CP();
				cp.merId = "9000";
				cp.goodsId = "001";
				// The order id is the current time in milliseconds, so each tap sends a new id;
				// merDate is today as yyyyMMdd, e.g. 20240105.
				cp.orderId = String.valueOf(System.currentTimeMillis());
				cp.merDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
				cp.amount = "100";
				new Huafubao(MainActivity.this, MainActivity.this).setRequest(cp);
			}
		});
    }

	@Override
	public boolean onError(int refCode, String refMessage) {
		new AlertDialog.Builder(MainActivity.this)  
        .setTitle("提示")  
        .setMessage(refMessage)  
        .setPositiveButton("确定", null)
        .show();
		return false;
	}

}
