/*
 * Handles only custom push message broadcasts. It reads the message text and the extras JSON and
 * takes the type from the extras, or from the message itself when there are no extras. It then
 * hands the message and that type to a MessageCommand, which sends the notification. The type
 * stays null when the JSON is malformed or has no type.
 */
package com.lordelia.shqzyfw.android.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lordelia.shqzyfw.android.jpush.bean.PushBean;
import com.lordelia.shqzyfw.android.jpush.command.JPushCommand;
import com.lordelia.shqzyfw.android.jpush.command.MessageCommand;

/**
 * 接收推送的自定义消息，交给MessageCommand发通知
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Other actions, and intents without extras, are ignored.
		if (bundle == null || !JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			return;
		}
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		// 类型在附加字段里，没有附加字段时取消息本身的
		String type = null;
		try {
			// The null check on bean covers input that Gson maps to no object.
			PushBean bean = new Gson().fromJson(TextUtils.isEmpty(extras) ? message : extras, PushBean.class);
			if (bean != null) {
				type = bean.type;
			}
		} catch (JsonSyntaxException e) {
			// Malformed JSON is only printed; the message is still passed on with a null type.
			e.printStackTrace();
		}
		JPushCommand command = new MessageCommand();
		command.execute(context, message, type);
	}
}
