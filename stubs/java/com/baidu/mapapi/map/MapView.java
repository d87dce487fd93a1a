// Stand-in for the Baidu map SDK: the map view. A plain FrameLayout (inflatable from XML) holding
// a BaiduMap that keeps what it is given; nothing is drawn.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap();
	private boolean zoomControlsShown = true;
	private boolean scaleControlShown = true;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
		zoomControlsShown = show;
	}

	public void showScaleControl(boolean show) {
		scaleControlShown = show;
	}

	// Lifecycle calls: there is no renderer to pause, resume or free.

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}
}
