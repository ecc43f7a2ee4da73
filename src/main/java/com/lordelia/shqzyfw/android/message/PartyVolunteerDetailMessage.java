/*
 * Detail response for one service record: its target, content, result, date and id, plus attached
 * file info, on top of code and msg.
 */
package com.lordelia.shqzyfw.android.message;

import com.renronix.android.attachment.FileInfo;

import java.util.ArrayList;

public class PartyVolunteerDetailMessage extends BaseMessage {

	private static final long serialVersionUID = 1L;
	
	public String target;		//关联网格对象
	public String content;		//服务内容
	public String result;		//服务成果
	public String serviceDate;		//服务日期
	public String sid;		//服务ID
	public ArrayList<FileInfo> fileList;	
}
