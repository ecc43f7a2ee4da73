/*
 * Plain holder for a push message's type string, with no behavior of its own.
 */
package com.lordelia.shqzyfw.android.jpush.bean;

public class PushBean {
	public String type;
}
