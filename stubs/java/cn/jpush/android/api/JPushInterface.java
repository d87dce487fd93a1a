// Stand-in for the JPush SDK: a push service that accepts every call. The alias and tags set for
// the device are kept, and callbacks are answered with success (0) on the main looper.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static String alias;
	private static Set<String> tags = new LinkedHashSet<String>();

	private JPushInterface() {
	}

	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		JPushInterface.alias = alias;
		answer(callback, alias, tags);
	}

	public static void setTags(Context context, Set<String> tags, final TagAliasCallback callback) {
		JPushInterface.tags = new LinkedHashSet<String>(tags);
		answer(callback, alias, JPushInterface.tags);
	}

	/** Removes the notifications this app shows in the status bar. */
	public static void clearAllNotifications(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancelAll();
		}
	}

	private static void answer(final TagAliasCallback callback, final String alias, final Set<String> tags) {
		if (callback == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Always answers 0 (success); the real SDK asks its server and can answer with a
				// non-zero failure code.
				callback.gotResult(0, alias, tags);
			}
		});
	}
}
