// Stand-in for the Baidu map search SDK: one page of a POI search.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

	private final List<PoiInfo> allPoi;
	private final int totalPageNum;

	PoiResult(ERRORNO error, List<PoiInfo> allPoi, int totalPageNum) {
		this.error = error;
		this.allPoi = allPoi;
		this.totalPageNum = totalPageNum;
	}

	public List<PoiInfo> getAllPoi() {
		return allPoi;
	}

	public int getTotalPageNum() {
		return totalPageNum;
	}
}
