/*
 * Same paging shape as EventListMessage, but the list holds log entries.
 */
package com.lordelia.shqzyfw.android.message;

import com.lordelia.shqzyfw.android.bean.LogBean;

import java.util.ArrayList;

public class LogListMessage {
	public ArrayList<LogBean> list;
	public int total;
	public int pageNo;
	public int pageSize;
}
