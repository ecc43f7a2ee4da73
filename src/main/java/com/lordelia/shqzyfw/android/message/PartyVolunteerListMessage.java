/*
 * Paged list of services that extends BaseMessage, so code and msg arrive with the page counts.
 */
package com.lordelia.shqzyfw.android.message;

import com.lordelia.shqzyfw.android.bean.ServiceBean;

import java.util.ArrayList;

public class PartyVolunteerListMessage extends BaseMessage {

	private static final long serialVersionUID = 1L;
	
	public ArrayList<ServiceBean> services;		//服务列表
	public int total;		//	总计
	public int pageNo;		//	当前页
	public int pageSize;	//每页数目

}
