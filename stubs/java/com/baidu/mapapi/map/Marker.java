// Stand-in for the Baidu map SDK: a marker placed on a BaiduMap (by PoiOverlay).
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker {

	private final LatLng position;
	private final Bundle extraInfo;

	/**
	 * Built directly here; real markers come from BaiduMap.addOverlay.
	 */
	public Marker(LatLng position, Bundle extraInfo) {
		this.position = position;
		this.extraInfo = extraInfo;
	}

	public LatLng getPosition() {
		return position;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
