/*
 * One page of events with the total, the page number and the page size; it has no code or msg.
 */
package com.lordelia.shqzyfw.android.message;

import com.renronix.android.event.bean.EventBean;

import java.util.ArrayList;

public class EventListMessage {
	public ArrayList<EventBean> list;
	public int total;
	public int pageNo;
	public int pageSize;
}
