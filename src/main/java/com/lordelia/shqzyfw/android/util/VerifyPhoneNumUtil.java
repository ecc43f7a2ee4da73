/*
 * Two regex checks for phone numbers; both return false for null, and the whole string must match,
 * so spaces make it fail.
 */
package com.lordelia.shqzyfw.android.util;

/**
 * 电话号码校验
 */
public class VerifyPhoneNumUtil {
	/**
	 * 手机号码：1开头的11位数字，第二位3到9
	 */
	public static boolean isMobile(String str) {
		return str != null && str.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 固定电话：可带区号（0开头3到4位，可用“-”隔开），号码7到8位
	 */
	public static boolean isPhone(String str) {
		return str != null && str.matches("^(0\\d{2,3}-?)?[1-9]\\d{6,7}$");
	}
}
