// Stand-in for the Baidu map SDK: the map model behind a MapView. Nothing is rendered; it keeps
// what it is given (status, my-location layer, markers, listener).
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private MapStatus mapStatus = new MapStatus(null, 12f);
	private MyLocationConfiguration locationConfiguration;
	private MyLocationData locationData;
	private boolean myLocationEnabled;
	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMarkerClickListener onMarkerClickListener;

	BaiduMap() {
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		this.locationConfiguration = configuration;
	}

	public MyLocationConfiguration getLocationConfigeration() {
		return locationConfiguration;
	}

	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/** Shown only while the location layer is enabled, as the SDK does. */
	public void setMyLocationData(MyLocationData data) {
		if (myLocationEnabled) {
			this.locationData = data;
		}
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		// Applied at once with no animation; the real SDK moves the map over a short animation.
		mapStatus = new MapStatus(update.target != null ? update.target : mapStatus.target, update.zoom);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	/** No info window is ever shown by the stand-in. */
	public void hideInfoWindow() {
	}

	/** Removes all markers. */
	public void clear() {
		markers.clear();
	}

	public void addMarker(Marker marker) {
		markers.add(marker);
	}

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.onMarkerClickListener = listener;
	}

	/** What a tap on a marker does. */
	public boolean clickMarker(Marker marker) {
		return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
	}
}
