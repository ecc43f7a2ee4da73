/*
 * Checks an ID number and returns "" when it is valid, or else an error message. The checks run in
 * order: length 15 or 18, seventeen digits, a birth date neither in the future nor over 150 years
 * ago, and a known province code. An 18-digit number also needs a correct weighted check digit. A
 * 15-digit number is widened by inserting "19" before its birth date.
 */
package com.lordelia.shqzyfw.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 身份证号码校验（15位或18位）
 */
public class VerifyIdCardUtil {
	// 省级行政区代码
	private static final String AREA_CODES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,"
			+ "50,51,52,53,54,61,62,63,64,65,71,81,82,91,";
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/**
	 * sum % 11 is the index of the expected last character, e.g. a remainder of 2 expects 'X'.
	 */
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * @return 号码有效时为空字符串，否则为错误信息
	 */
	public String IDCardValidate(String IDStr) throws NumberFormatException, ParseException {
		String id = IDStr.trim().toUpperCase(Locale.CHINA);
		if (id.length() != 15 && id.length() != 18) {
			return "身份证号码长度应该为15位或18位";
		}
		// 15位号码补足为17位本体码
		String ai = id.length() == 18 ? id.substring(0, 17) : id.substring(0, 6) + "19" + id.substring(6);
		if (!ai.matches("\\d{17}")) {
			return "身份证15位号码都应为数字，18位号码除最后一位外都应为数字";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		// Strict parsing rejects dates such as a thirteenth month by throwing ParseException to
		// the caller, not by returning a message.
		format.setLenient(false);
		Date birthday = format.parse(ai.substring(6, 14));
		Calendar min = Calendar.getInstance();
		min.add(Calendar.YEAR, -150);
		if (birthday.after(new Date()) || birthday.before(min.getTime())) {
			return "身份证生日不在有效范围";
		}
		// The commas make only whole two-digit codes match, e.g. "15" matches ",15," and cannot
		// match inside another pair.
		if (AREA_CODES.indexOf("," + ai.substring(0, 2) + ",") < 0) {
			return "身份证地区编码错误";
		}
		if (id.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += Integer.parseInt(ai.substring(i, i + 1)) * WEIGHTS[i];
			}
			if (CHECK_CODES.charAt(sum % 11) != id.charAt(17)) {
				return "身份证校验码错误，不是合法的身份证号码";
			}
		}
		return "";
	}
}
