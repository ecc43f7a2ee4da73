/*
 * Serializable base for server responses, giving subclasses a result code and a message next to
 * their own payload fields.
 */
package com.lordelia.shqzyfw.android.message;

import java.io.Serializable;

public class BaseMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	public String code ;//结果代码
	public String msg;
	
	public BaseMessage() {	
	}

	public BaseMessage(String code, String msg) {
		super();
		this.code = code;
		this.msg = msg;
	}
}
