// Stand-in for the Baidu map SDK: a marker image (null means the SDK's default icon).
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

	private BitmapDescriptor() {
	}
}
