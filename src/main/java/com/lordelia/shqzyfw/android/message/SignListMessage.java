/*
 * Declares its own code and msg instead of extending BaseMessage, and pairs a sign list with one
 * log entry.
 */
package com.lordelia.shqzyfw.android.message;

import com.lordelia.shqzyfw.android.bean.LogBean;
import com.lordelia.shqzyfw.android.bean.SignBean;

import java.util.ArrayList;

public class SignListMessage{

	
	public ArrayList<SignBean> zhiyuanList;
	public LogBean bean;
	public String code;		//结果代码
	public String msg;
}
