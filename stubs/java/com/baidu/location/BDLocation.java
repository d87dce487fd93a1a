// Stand-in for the Baidu location SDK: one position fix (coordinates, direction, address).
package com.baidu.location;

/**
 * Holds only coordinates, direction, address and city; the SDK's BDLocation also reports
 * getLocType and getRadius.
 */
public class BDLocation {

	private double latitude;
	private double longitude;
	private float direction;
	private String addrStr;
	private String city;

	public BDLocation() {
	}

	BDLocation(double latitude, double longitude, float direction, String addrStr, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.direction = direction;
		this.addrStr = addrStr;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/** 设备方向，顺时针 0-360 */
	public float getDirection() {
		return direction;
	}

	/** 地址（只有 setIsNeedAddress(true) 时才有） */
	public String getAddrStr() {
		return addrStr;
	}

	/** 城市（只有 setIsNeedAddress(true) 时才有） */
	public String getCity() {
		return city;
	}
}
