/*
 * Reads mmiap.xml from the class loader's resources and pulls the text of its channel element. The
 * result is cached in a static field so later calls skip the file. getResFileContent joins the
 * file's lines with no separators, and LoadChannelID feeds that string to a pull parser. A parse
 * or read error caches an empty string.
 */
package com.tortevio.pay.operpay;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 *渠道id工具类 
 */

public class ChannelUtil {
	private static final String CHANNEL_FILE = "mmiap.xml";	
	private static String channelID;
	/**
	 * 返回文件内容
	 */
	public static String getResFileContent(Context context, String fileName) {
		// Resolves the file through the class loader of the context's runtime class, so it must be
		// on that loader's resource path. A missing file returns null.
		InputStream in = context.getClass().getClassLoader().getResourceAsStream(fileName);
		String fileContent = null;
		if (in != null) {
			StringBuilder sb = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String line = null;
			try {
				// readLine drops line breaks, so the lines are joined directly. An IOException
				// returns null and discards what was read.
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				br.close();
			} catch (IOException e) {
				return fileContent;
			}
			fileContent = sb.toString();
		}
		return fileContent;
	}
	
	/**
	 * 获取渠道ID
	 */
	public static String LoadChannelID(Context context){
		if(channelID != null){
			return channelID;
		}else{
			String channleStr = getResFileContent(context, CHANNEL_FILE);
			XmlPullParserFactory factory;	
			try {
					factory = XmlPullParserFactory.newInstance();
					XmlPullParser parser = factory.newPullParser();
					byte[] data = channleStr.getBytes();
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					parser.setInput(bais,"utf-8");
					int type = parser.getEventType();
					while (type != XmlPullParser.END_DOCUMENT) {
						switch (type) {
						case XmlPullParser.START_TAG:
							String tag = parser.getName();
							// If several channel tags occur, the last one wins. With none,
							// channelID stays null and the next call reads and parses the file
							// again.
							if ("channel".equals(tag)) {
								channelID = parser.nextText();
							}
							break;
						default:
							break;
						}
						type = parser.next();
					}	
			} catch (XmlPullParserException e) {
				channelID = "";
			} catch (IOException e) {
				channelID = "";
			}
			return channelID;
		}
	}
}
