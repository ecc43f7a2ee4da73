package com.lordelia.shqzyfw.android.message;

/**
 * All counts are strings, so callers must parse them before doing arithmetic.
 */
public class LogStaticMessage extends BaseMessage {
	private static final long serialVersionUID = 1L;
	public String zongshu;//总志愿者数
	public String yiban;//一般
	public String lianghao;//良好
	public String youxiu;//优秀
	public String buliaojie;//不了解
	public String biaoxian;//表现未评级
	public String fuwuzongshu;//服务总数
	public String bscname;//所属社区中心名称
	public String sqname;//所属社区名称
	public String mid;//组织ID
	public String mname;//组织名称	
}
