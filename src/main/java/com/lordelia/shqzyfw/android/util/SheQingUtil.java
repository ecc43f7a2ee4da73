/*
 * Maps a handling-step type number to a short label, with most labels shared by two codes. Any
 * unlisted number, such as 0 or 12, returns an empty string.
 */
package com.lordelia.shqzyfw.android.util;

public class SheQingUtil {
	public static String getDoTypeInfo(int type){
		String r = "";
		switch (type) {
		case 1:
		case 11:
			r = "上报";
			break;
		case 2:
		case 22:
			r = "交办";
			break;
		case 3:
		case 4:
			r = "办理";
			break;
		case 5:
		case 6:
			r = "反馈";
			break;
		case 7:
		case 10:	
			r = "退办";
			break;
		case 8:
		case 9:
			r = "办结";
			break;
		case 21:
			r = "下派";
			break;
		}
		return r;
	}
}
