/*
 * Runs one encrypted HTTP POST on its own thread (the caller starts it with start()) and reports
 * the decrypted reply to a Handler. A constructor stores the Handler, a request type and the body
 * as a UTF-8 string. run() maps the type to one of three endpoint URLs, encrypts the body with
 * Encryptor, posts it, reads and decrypts the reply, and sends a Message whose what is the request
 * type and whose obj is the reply text. An exception, a non-200 status or an empty reply yields
 * the string "9" instead.
 */
package com.dallanex.huafubao.plugin.android.net;

import android.net.Proxy;
import android.os.Handler;
import android.os.Message;

import com.dallanex.huafubao.plugin.android.util.Encryptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

public class MyNetwork2 extends Thread {
	/**
	 * These codes pick the endpoint in run() and come back as Message.what; REQUPDATE_AUTO and
	 * REQUPDATE post to the same URL, so only the what value tells the handler which one was
	 * asked.
	 */
	public static final int REQCPORDER = 1;					//华付宝订单信息获取
	public static final int REQQUERYORDER = 2;					//华付宝订单信息查询
	public static final int REQUPDATE_AUTO = 3; 				//自动版本检测
	public static final int REQUPDATE = 4; 						//手动版本检测

	public static final String CPORDERURL = "http://203.0.113.10:8082/hfwebbusi/pay/wxOrder.do";
	public static final String QUERYORDERURL = "http://203.0.113.10:8082/hfwebbusi/pay/wxQueryOrder.do";
	public static final String UPDATEURL = "http://203.0.113.10:8082/hfwebbusi/pay/wxVersionUpdate.do";

	/**
	 * Encrypted request body; its length, not the plain text's, is sent as Content-Length.
	 */
	private byte[] data_encrypt;
	private Handler handler;
	private Encryptor encryptor = null;
	private int reqType;
	private HttpURLConnection conn;
	private String data;

	/**
	 * If Encryptor cannot be built, the error is only printed and encryptor stays null; run() then
	 * fails inside its catch-all and reports "9".
	 */
	public MyNetwork2(Handler handler, int type, String postData) {
		this.reqType = type;
		this.handler = handler;
		this.data = postData;
		try {
			encryptor = new Encryptor();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The bytes are decoded as UTF-8 here and re-encoded as UTF-8 in run(), so both constructors
	 * end with the same text in data.
	 */
	public MyNetwork2(Handler handler, int type, byte[] postData) {
		this.reqType = type;
		this.handler = handler;
		try {
			this.data = new String(postData, "UTF-8");
			encryptor = new Encryptor();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		InputStream is = null;
		OutputStream os = null;
		conn = null;
		boolean sent = false;
		try {
			// An unknown type throws before any connection is opened; the catch-all below absorbs
			// it and the finally block reports "9".
			switch (reqType) {
			case REQCPORDER:
				conn = getURLConnection(CPORDERURL);
				break;
			case REQQUERYORDER:
				conn = getURLConnection(QUERYORDERURL);
				break;
			case REQUPDATE_AUTO:
				conn = getURLConnection(UPDATEURL);
				break;
			case REQUPDATE:
				conn = getURLConnection(UPDATEURL);
				break;
			default:
				throw new Exception("请求类型设置不正确！");
			}

			{//加密
				// Encryption has to happen before the headers are set, because Content-Length
				// needs the encrypted size.
				data_encrypt = encryptor.encrypt(data.getBytes("UTF-8"));
			}
			// 设置请求参数
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setRequestProperty("Content-Length", Integer.toString(data_encrypt.length));
			conn.setConnectTimeout(10*1000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接 
			conn.setRequestProperty("Charset", "UTF-8"); 
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.connect();

			// 获取URLConnection的输出流
			os = conn.getOutputStream();

			// 将POST请求参数输出到服务器
			os.write(data_encrypt);
			// The body is flushed and closed before getResponseCode(), which waits for the
			// server's reply to the complete request.
			os.flush();
			os.close();

			// 获取URLConnection的输入流
			//http请求结果码为200，代表请求成功
			if(conn.getResponseCode() == 200){
				is = conn.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				// read() returns -1 at end of stream, which ends the loop; for example a 2500-byte
				// reply arrives as chunks of at most 1024 bytes until -1.
				int count = is.read(buf);
				while (count > 0) {
					baos.write(buf, 0, count);
					count = is.read(buf);
				}
				//解密
				String msg = new String(encryptor.decrypt(baos.toByteArray()), "UTF-8");
				// An empty decrypted reply is turned into "9", the same value used for failures,
				// so the handler cannot tell the two apart.
				if(msg == null || "".equals(msg)){
					msg = "9";
				}
				Message message = handler.obtainMessage();
				message.obj = msg;
				message.what = reqType;
				handler.sendMessage(message);
				// Marks success so the finally block does not send a second message.
				sent = true;
			}

		} catch (SecurityException o) {
			o.printStackTrace();
		} catch (ConnectException c) {
			c.printStackTrace();
		} catch (IOException io) {
			io.printStackTrace();
		}catch(Exception ie){
			ie.printStackTrace();
		}
		finally {
			// Streams are closed again here because an exception may have skipped the normal
			// close; close errors are ignored.
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}	 
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
			if (!sent) {//失败也通知，与空结果同为"9"
				handler.obtainMessage(reqType, "9").sendToTarget();
			}
		}
	}

	private void handleResponse(InputStream in) {

	}

	/**
	 * Uses Android's system-wide default proxy host and port when one is set, otherwise a direct
	 * connection; nothing is connected yet, since run() sets the options and calls connect().
	 */
	private HttpURLConnection getURLConnection(String strURL)
			throws Exception {
		HttpURLConnection connection = null;
		if (Proxy.getDefaultHost() != null) {
			java.net.Proxy p = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(
					Proxy.getDefaultHost(), Proxy.getDefaultPort()));
			connection = (HttpURLConnection) new URL(strURL)
			.openConnection(p);
		} else {
			connection = (HttpURLConnection) new URL(strURL).openConnection();
		}
		return connection;
	}

}
