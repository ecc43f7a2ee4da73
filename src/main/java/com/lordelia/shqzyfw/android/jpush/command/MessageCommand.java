/*
 * Turns a custom push message into a notification. It parses the JSON for an id and a content
 * text, then reads the login flag from the user_info preferences. A logged-in user gets a
 * notification that opens the detail screen with the id; anyone else gets one that opens the login
 * screen. A null or empty JSON string does nothing, and a JSONException is only printed, so no
 * notification is sent.
 */
package com.lordelia.shqzyfw.android.jpush.command;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.lordelia.shqzyfw.android.ui.CommunityServiceDetailActivity;
import com.lordelia.shqzyfw.android.ui.LoginActivity;
import com.lordelia.shqzyfw.android.util.NotifyUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCommand extends JPushCommand {
	private static final String TAG = "MessageCommand";
	/**
	 * Overwritten on every execute call, so it only holds the flag read last.
	 */
	private boolean isLogin = false;

	@Override
	public void execute(Context context,String json,String type) {
		Log.d(TAG, "自定义消息");
		if (json != null && !json.equals("")) {
			try {
				JSONObject obj = new JSONObject(json);
				// get throws JSONException when a key is missing, and both values must be strings
				// for the casts.
				String id = (String) obj.get("hdid");
				String content = (String) obj.get("hdcontent");
				SharedPreferences sp = context
						.getSharedPreferences("user_info",
								Context.MODE_PRIVATE);
				// Defaults to false, so a missing flag routes the notification to the login
				// screen.
				isLogin = sp.getBoolean("isLogin", false);
				if(isLogin){
					Intent intent = new Intent(context, CommunityServiceDetailActivity.class);
					intent.putExtra("id", id);
					NotifyUtil.sendNotify(context, intent, content, 0);
				}else{
					Intent intent = new Intent(context, LoginActivity.class);
					NotifyUtil.sendNotify(context, intent, content, 0);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

}
