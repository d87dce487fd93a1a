/*
 * Validation helpers; both return false for null and match only after trimming surrounding spaces.
 */
package com.talvalor.officetwo.util;

import java.util.regex.Pattern;

/**
 * 字符串校验工具类: mobile numbers and e-mail addresses.
 */
public class StringUtil {

	/**
	 * Exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits.
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	private static final Pattern EMAIL = Pattern.compile(
			"^[a-zA-Z0-9_.+\\-]+@([a-zA-Z0-9\\-]+\\.)+[a-zA-Z]{2,}$");

	/**
	 * 是否为11位手机号
	 */
	public static boolean isPhone(String phone) {
		return phone != null && PHONE.matcher(phone.trim()).matches();
	}

	/**
	 * 是否为邮箱地址
	 */
	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}
}
