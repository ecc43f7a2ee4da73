/*
 * User profile response with an access token, contact details and int flags where 1 means yes and
 * 0 means no, plus departType and sortAll codes. toString lists every field declared here but
 * leaves out the inherited code and msg.
 */
package com.lordelia.shqzyfw.android.message;

/**
 * 用户个人信息返回类
 */
public class UserInfoMessage extends BaseMessage {


	public String accessToken;
	public String userName;
	public String userPhone;
	public String departName;  //网格名称
	public int state;
	public int len;
	public String sortAll;  //班子类型  村委2，社区1
	public int isUserAdmin; //是否为机构管理员
	public int isGird;		//当前用户是否为网格员 1：是 0：否
	public int departType;  //1：城区 2：厂区
	public int isParty;   	// 是否为党员  1 ：是 0：否
	public int isXC;    //是否为信访员，0：不是，1是
	public String card;    //身份证号码
	public String bscId;    //社区中心ID
	public String sqId;    //社区ID

	@Override
	public String toString() {
		// The text includes the access token and the ID card number as they are.
		return "UserInfoMessage [accessToken=" + accessToken + ", userName="
				+ userName + ", userPhone=" + userPhone + ", departName="
				+ departName + ", state=" + state + ", len=" + len
				+ ", sortAll=" + sortAll + ", isUserAdmin=" + isUserAdmin
				+ ", isGird=" + isGird + ", departType=" + departType
				+ ", isParty=" + isParty + ", isXC=" + isXC + ", card="
				+ card + ", bscId=" + bscId + ", sqId=" + sqId + "]";
	}
}
