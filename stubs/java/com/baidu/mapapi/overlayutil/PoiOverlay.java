// Stand-in for the Baidu map overlay utilities: puts one marker per place of a PoiResult on a
// BaiduMap and turns marker taps into onPoiClick(index).
package com.baidu.mapapi.overlayutil;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay implements BaiduMap.OnMarkerClickListener {

	private final BaiduMap baiduMap;
	private PoiResult poiResult;
	private final List<Marker> markers = new ArrayList<Marker>();

	public PoiOverlay(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public void setData(PoiResult poiResult) {
		this.poiResult = poiResult;
	}

	public PoiResult getPoiResult() {
		return poiResult;
	}

	public void addToMap() {
		if (poiResult == null || poiResult.getAllPoi() == null) {
			return;
		}
		List<PoiInfo> all = poiResult.getAllPoi();
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).location == null) {
				continue;
			}
			Bundle extra = new Bundle();
			extra.putInt("index", i);
			Marker marker = new Marker(all.get(i).location, extra);
			markers.add(marker);
			baiduMap.addMarker(marker);
		}
	}

	/** Centres the map on the markers. */
	public void zoomToSpan() {
		if (markers.isEmpty()) {
			return;
		}
		double lat = 0, lng = 0;
		for (Marker m : markers) {
			lat += m.getPosition().latitude;
			lng += m.getPosition().longitude;
		}
		// The real overlay fits the view to the bounds of all markers; this one centres on their
		// mean position with a fixed zoom, 16 for one marker, else 14.
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(
				new LatLng(lat / markers.size(), lng / markers.size()), markers.size() == 1 ? 16f : 14f));
	}

	/** Called with the index (in getPoiResult().getAllPoi()) of the tapped place. */
	public boolean onPoiClick(int i) {
		return false;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (!markers.contains(marker) || marker.getExtraInfo() == null) {
			return false;
		}
		return onPoiClick(marker.getExtraInfo().getInt("index"));
	}
}
