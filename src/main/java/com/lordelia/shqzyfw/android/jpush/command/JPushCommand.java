/*
 * Abstract command whose execute receives a context, a JSON string and a type.
 */
package com.lordelia.shqzyfw.android.jpush.command;

import android.content.Context;

public abstract class JPushCommand {
	public abstract void execute(Context context,String json,String type);
}
