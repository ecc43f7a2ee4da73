/*
 * Checks for an active network and sends the user to system settings when there is none. warnWin
 * ties these together: when checkNet is false, it shows the given view and makes a click on it
 * open settings; otherwise it hides the view. broadcastReceiverRegister subscribes a caller's
 * receiver to connectivity changes, so it can react, for example by calling warnWin again. The
 * receiver stays registered until the caller unregisters it.
 */
package com.lordelia.shqzyfw.android.util;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

public class NetUtil {
	public static void openSetting(Context pContext) {
		// Build.VERSION.SDK is the API level as a string. Above 10, the general settings screen
		// opens; at 10 or below, for example API 10, an explicit WirelessSettings component is
		// started with a VIEW action.
		String sdkVersion = Build.VERSION.SDK;
		Intent intent;
		if (Integer.valueOf(sdkVersion) > 10) {
			intent = new Intent(Settings.ACTION_SETTINGS);
		} else {
			intent = new Intent();
			ComponentName comp = new ComponentName(
					"com.android.settings",
					"com.android.settings.WirelessSettings");
			intent.setComponent(comp);
			intent.setAction("android.intent.action.VIEW");
		}
		// No new-task flag is added, so pContext is expected to be an Activity context.
		pContext.startActivity(intent);

	}
	public static void broadcastReceiverRegister(Context mContext,BroadcastReceiver connectionReceiver){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(connectionReceiver, intentFilter);
	}
	/**
	 * check net connection
	 */
	public static boolean checkNet(Context pContext) {
		ConnectivityManager conMan = (ConnectivityManager) pContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, so that case returns false
		// instead of throwing.
		return netInfo != null && netInfo.isAvailable();
	}
	public static void warnWin(View view,final Context pContext){
		if(!checkNet(pContext)){
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NetUtil.openSetting(pContext);
				}
			});
		}else{
			view.setVisibility(View.GONE);
		}
	}
}
