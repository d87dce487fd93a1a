/*
 * Small helpers over org.json. Success means the code field equals "200", error text comes from
 * the message field, and parse flattens an object's top-level keys into key/value Items.
 */
package com.talvalor.officetwo.util;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class JsonUtil {

	/**
	 * 判断json是否成功
	 * 
	 * @param obj
	 * @return
	 * @throws Exception
	 */
	public static boolean isSuccess(JSONObject obj) throws Exception {
		// getString throws when code is missing, so callers must handle the exception; a numeric
		// 200 still counts because getString turns it into text.
		return "200".equals(obj.getString("code"));
	}

	public static void toastWrongMsg(Context context, JSONObject obj)
			throws Exception {
		Toast.makeText(context, obj.getString("message"), Toast.LENGTH_LONG)
				.show();
	}
	
	/**
	 * 解析json第一层中key，value的值
	 * 
	 * @param str
	 *            json字符串，不合法时返回空列表
	 * @return 解析结果
	 */
	public static List<Item> parse(String str) {
		List<Item> result = new ArrayList<Item>();
		JSONObject obj;
		try {
			obj = new JSONObject(str);
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}

		Iterator<String> ite = obj.keys();
		while (ite.hasNext()) {
			String key = ite.next(), val;
			try {
				val = obj.getString(key);
			} catch (Exception e) {
				e.printStackTrace();
				// A key whose value cannot be read stops the loop, keeping only the pairs gathered
				// before it.
				break;
			}

			result.add(new Item(key, val));
		}

		return result;
	}

	public static class Item {
		public String key, val;

		public Item(String k, String v) {
			key = k;
			val = v;
		}
	}
}
