// Stand-in for the Baidu location SDK: a location device. After start() it hands every registered
// listener a fix on the main looper, then one more every scanSpan ms (when scanSpan >= 1000) until
// stop(). The position comes from system properties:
//   baidu.location.lat, baidu.location.lng, baidu.location.addr, baidu.location.city, baidu.location.direction
// (defaults: 31.2304, 121.4737, "上海市黄浦区人民大道200号", "上海市", 0). baidu.location.name names the place
// for the POI search stand-in (default "人民广场").
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(newFix());
			}
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		// 设备定位不需要 context
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(deliver);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	private BDLocation newFix() {
		return new BDLocation(settingLatitude(), settingLongitude(),
				option.needDeviceDirect ? Float.parseFloat(System.getProperty("baidu.location.direction", "0")) : 0f,
				option.isNeedAddress ? settingAddress() : null, option.isNeedAddress ? settingCity() : null);
	}

	// The configured place; also read by the POI search stand-in.

	public static double settingLatitude() {
		return Double.parseDouble(System.getProperty("baidu.location.lat", "31.2304"));
	}

	public static double settingLongitude() {
		return Double.parseDouble(System.getProperty("baidu.location.lng", "121.4737"));
	}

	public static String settingAddress() {
		return System.getProperty("baidu.location.addr", "上海市黄浦区人民大道200号");
	}

	public static String settingCity() {
		return System.getProperty("baidu.location.city", "上海市");
	}

	public static String settingPlaceName() {
		return System.getProperty("baidu.location.name", "人民广场");
	}
}
