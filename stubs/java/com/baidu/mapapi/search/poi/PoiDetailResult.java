// Stand-in for the Baidu map search SDK: the answer to a POI detail search.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

	PoiDetailResult(ERRORNO error) {
		this.error = error;
	}
}
