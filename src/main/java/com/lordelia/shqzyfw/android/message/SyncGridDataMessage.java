/*
 * Adds a list of grid entries to the inherited code and msg.
 */
package com.lordelia.shqzyfw.android.message;

import com.lordelia.shqzyfw.android.bean.SyncGridBean;

import java.util.List;

public class SyncGridDataMessage extends BaseMessage{
	public List<SyncGridBean> grids;
	
}
