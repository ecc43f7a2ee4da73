package com.renronix.android.event.bean;

import com.renronix.android.attachment.FileInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One event or filed record, as the event list, the event detail and the filed-record screen read
 * it. Serializable, because the detail screen hands it to its first tab in a Bundle.
 */
public class EventBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;			//列表显示的名称
	public String title;		//事件标题
	public String time;			//上报时间
	public String collectType;	//采集方式，"手机"显示手机图标
	public String eventType;	//事件类型名称
	public ArrayList<Integer> icons;	//列表图标 1~4
	public String people;		//上报人
	public String peopleDepart;	//上报人所在机构
	public String peoplePhone;	//上报人电话
	public String desc;			//事件描述
	public String address;		//发生地点
	public double latitude;
	public double longitude;
	public ArrayList<FileInfo> fileList;	//附件
}
