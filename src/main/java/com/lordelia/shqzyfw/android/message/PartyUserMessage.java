package com.lordelia.shqzyfw.android.message;

/**
 * Inherits code and msg; every other field is a string, including the IDs.
 */
public class PartyUserMessage extends BaseMessage{
	//社区中心ID
	public String BSCID;
	//社区ID
	public String SQID;
	//所属街道ID
	public String SXQID;
	//所属街道名称
	public String PNAME;
	//所属组织ID
	public String MID;
	//党员名称
	public String MNAME;
	//手机号码
	public String PHONE;
	//身份证号码
	public String CARD;
}
