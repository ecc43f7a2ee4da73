/*
 * Wraps the base data entries. The sync service treats a null list as failure; otherwise it
 * replaces the stored base_data rows with it.
 */
package com.lordelia.shqzyfw.android.message;

import com.lordelia.shqzyfw.android.bean.CommonBean;

import java.util.List;

public class SyncBaseDataMessage {
	private List<CommonBean> lists; 
	
	public List<CommonBean> getLists() {
		return lists;
	}

	public void setLists(List<CommonBean> lists) {
		this.lists = lists;
	}


	
	
}
