/*
 * Grid member info response: two boolean flags that start false, the grid name, and the ids of the
 * grid, village committee, community center and community.
 */
package com.lordelia.shqzyfw.android.message;

public class SyncWGInfoMessage extends BaseMessage {
	private static final long serialVersionUID = 1L;
	
	public boolean isWG = false;		//是否是网格员
	public boolean isSQ = false;		//是否是社区
	public String wg_id;		//当前网格员网格ID
	public String wg_name;		//当前网格员网格名称
	public String qu_id;		//当前网格员村委id
	public String bsc_id;		//当前网格员社区中心id
	public String sq_id;		//当前网格员社区id
}
