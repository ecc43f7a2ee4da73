package com.lordelia.shqzyfw.android.bean;

import java.io.Serializable;

/**
 * One service record of the service list (service/list). serviceDate is a string such as
 * "yyyy-MM-dd HH:mm:ss"; the list shows the part before the first space.
 */
public class ServiceBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String serviceDate;	//服务时间
	private String target;		//服务对象
	private String content;		//服务内容
	private String name;		//服务人

	public String getServiceDate() {
		return serviceDate;
	}

	public String getTarget() {
		return target;
	}

	public String getContent() {
		return content;
	}

	public String getName() {
		return name;
	}
}
