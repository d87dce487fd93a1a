// Stand-in for the Baidu map search SDK: POI search. It knows one place, the one the location
// stand-in reports (system properties baidu.location.name/addr/city/lat/lng, see LocationClient). A
// search in that place's city whose keyword (trimmed) is part of its name or address finds it; any
// other search finds nothing. Answers reach the listener asynchronously on the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	/** uid of the one known place */
	private static final String PLACE_UID = "setting-place";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		String keyword = option.keyword == null ? "" : option.keyword.trim();
		String name = LocationClient.settingPlaceName();
		String address = LocationClient.settingAddress();
		final PoiResult result;
		if (!keyword.isEmpty() && (name.contains(keyword) || address.contains(keyword))
				&& option.city != null && LocationClient.settingCity().startsWith(option.city)) {
			PoiInfo info = new PoiInfo();
			info.uid = PLACE_UID;
			info.name = name;
			info.address = address;
			info.location = new LatLng(LocationClient.settingLatitude(), LocationClient.settingLongitude());
			List<PoiInfo> list = new ArrayList<PoiInfo>();
			list.add(info);
			result = new PoiResult(SearchResult.ERRORNO.NO_ERROR, list, 1);
		} else {
			result = new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, new ArrayList<PoiInfo>(), 0);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	public boolean searchPoiDetail(PoiDetailSearchOption option) {
		final PoiDetailResult result = new PoiDetailResult(PLACE_UID.equals(option.poiUid)
				? SearchResult.ERRORNO.NO_ERROR : SearchResult.ERRORNO.RESULT_NOT_FOUND);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiDetailResult(result);
				}
			}
		});
		return true;
	}
}
