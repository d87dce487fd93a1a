/*
 * Small numeric helpers: screen values from a Context's DisplayMetrics, a random three-digit
 * suffix and the great-circle distance between two coordinates.
 */
package com.talvalor.officetwo.util;

import android.content.Context;

import java.util.Random;

/**
 * 数值工具类: screen size, dp to px, distances and random suffixes.
 */
public class MathUtil {

	private static final double EARTH_RADIUS = 6378137.0; // 地球半径(米)

	private static final Random RANDOM = new Random();

	/**
	 * 屏幕宽度(像素)
	 */
	public static int getPhonePX(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * dp转px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive results to the nearest pixel, e.g. 25 dp at
		// density 1.5 gives 38.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 三位随机数, "000" 到 "999"(编号后缀)
	 */
	public static String getThreeNum() {
		// Zero-padded, so 7 gives "007"; the same number can come up again.
		return String.format("%03d", RANDOM.nextInt(1000));
	}

	/**
	 * 两个经纬度之间的距离(米)
	 * @param lng1 第一点经度
	 * @param lat1 第一点纬度
	 * @param lng2 第二点经度
	 * @param lat2 第二点纬度
	 */
	public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// Haversine formula: s is the central angle in radians. One degree of latitude along one
		// meridian gives about 0.01745, which times the radius is about 111319 m.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}
}
