/*
 * Reads <param> elements from an XML file into a name-to-value map, either from the app's assets
 * or from a filesystem path. Both methods pull-parse the stream, take each param's first attribute
 * as the name and its second as the value by position, skip empty values, and close the stream in
 * finally. On any exception they return what was collected so far, which is null if the failure
 * came before the document start, e.g. when the file cannot be opened.
 */
package com.k9.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class SuperXmlParseTool {

	/**
	 * Values are trimmed here; when names repeat, the last param wins.
	 */
	public static Map<String,String> parseAssetsSdkXml(Context context, String path) {  
		Map<String, String> params = null;  
		InputStream is = null;
		try {
			is = context.getAssets().open(path);
			XmlPullParser pullParser = Xml.newPullParser(); 
			pullParser.setInput(is,"UTF-8"); //为Pull解释器设置要解析的XML数据  
			int event = pullParser.getEventType(); 
			while (XmlPullParser.END_DOCUMENT != event) { 
				switch (event) {   
				case XmlPullParser.START_DOCUMENT:  

					params = new HashMap<String, String>();  
					break;  
					

				case XmlPullParser.START_TAG:  

					String tag = pullParser.getName(); 
					if ("param".equals(tag)) {  
						// Attributes are read by index, not by name, so attribute order in the
						// file matters. A param with fewer than two attributes throws and ends
						// parsing early.
						String name = pullParser.getAttributeValue(0);  
						String value = pullParser.getAttributeValue(1);  
						if (!TextUtils.isEmpty(value)) {
							value = value.trim();
							//为了统一，所有的参数的值都会调用 trim 处理
							params.put(name, value);  
						}
					}  
					break;  
					

				case XmlPullParser.END_TAG:  
					break;  
				}  

				event = pullParser.next();  
			}  
			return params;  
		} catch (Exception e) {  
			return params;  
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	} 
	
	/**
	 * Unlike the assets variant, values are stored untrimmed and each param name is logged.
	 */
	public static Map<String,String> parseSdcardXml(Context context, String path) {  
		Map<String, String> params = null;  
		FileInputStream is = null;
		try {
			is = new FileInputStream(new File(path));  
			XmlPullParser pullParser = Xml.newPullParser(); 
			pullParser.setInput(is,"UTF-8"); //为Pull解释器设置要解析的XML数据  
			int event = pullParser.getEventType(); 
			while (XmlPullParser.END_DOCUMENT != event) { 
				switch (event) {   
				case XmlPullParser.START_DOCUMENT:  

					params = new HashMap<String, String>();  
					break;  
					

				case XmlPullParser.START_TAG:

					String tag = pullParser.getName(); 
					if ("param".equals(tag)) {  
						String name = pullParser.getAttributeValue(0);  
						String value = pullParser.getAttributeValue(1);  
						Log.i("sd-xmlTest", tag + "-----" + name);
						if (!TextUtils.isEmpty(value)) {
							params.put(name, value);  
						}
					}  
					break;  
					

				case XmlPullParser.END_TAG:  
					break;  
				}  

				event = pullParser.next();  
			}  
			return params;  
		} catch (Exception e) {  
			return params;  
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	} 

}
