// Stand-in for the Umeng share SDK: its logger, writing to android.util.Log.
package com.umeng.socialize.utils;

public class Log {

	private Log() {
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
