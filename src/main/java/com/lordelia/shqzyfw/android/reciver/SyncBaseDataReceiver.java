/*
 * Shows a long toast saying base data sync failed for any broadcast it receives; the intent's
 * contents are not read.
 */
package com.lordelia.shqzyfw.android.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * 基础数据同步失败时提示用户
 */
public class SyncBaseDataReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Toast.makeText(context, "基础数据同步失败", Toast.LENGTH_LONG).show();
	}
}
