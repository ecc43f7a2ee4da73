/*
 * Login response with the user id, the departments to pick from and a selectDepart flag.
 */
package com.lordelia.shqzyfw.android.message;

import com.lordelia.shqzyfw.android.bean.CommonBean;

public class UserLoginMessage extends BaseMessage{
	public CommonBean[] departs;
	public boolean selectDepart;
	public String userId;
}
