/*
 * Holds one event with an organization id and name and a file uuid; it has no code or msg.
 */
package com.lordelia.shqzyfw.android.message;

import com.renronix.android.event.bean.EventBean;

public class EventBeiAnDetailMessage {
	public EventBean info;
	public int isSuper; //是否是县网格员，0：不是，1是
	public String jiGouId;
	public String jiGouName;
	public String fileuuid;
}
