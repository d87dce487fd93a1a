// Stand-in for the Baidu map search SDK: asks for the details of one place by uid.
package com.baidu.mapapi.search.poi;

public class PoiDetailSearchOption {

	String poiUid;

	public PoiDetailSearchOption poiUid(String poiUid) {
		this.poiUid = poiUid;
		return this;
	}
}
