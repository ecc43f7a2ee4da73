/*
 * Detail response for one event. It adds the event's process list, flow strings, stop info, sign
 * record and an int array to the inherited code and msg.
 */
package com.lordelia.shqzyfw.android.message;

import com.renronix.android.event.bean.EventBean;
import com.lordelia.shqzyfw.android.bean.EventProBean;
import com.lordelia.shqzyfw.android.bean.EventSignBean;

import java.util.ArrayList;

public class EventDetailMessage extends BaseMessage{
	public EventBean info;
	public ArrayList<EventProBean> proList;
	public ArrayList<String> flows;
	public String stopInfo;
	public EventSignBean sign;
	public int[] doAlls;
}
