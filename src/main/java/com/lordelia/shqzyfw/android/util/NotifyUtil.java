/*
 * Posts a status-bar notification that opens the given intent when tapped. The same id serves as
 * the PendingIntent request code and the notification id. So a later call with the same id
 * replaces the shown notification, and FLAG_UPDATE_CURRENT updates the existing pending intent
 * with the new intent's extras.
 */
package com.lordelia.shqzyfw.android.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.lordelia.shqzyfw.android.R;

public class NotifyUtil {
	public static void sendNotify(Context context,Intent intent,String content,int id){
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification  noti = new NotificationCompat.Builder(context)
	     .setWhen(System.currentTimeMillis())
	     .setSmallIcon(R.drawable.ic_launcher)
	     .setTicker(content)
	     .setContentTitle(context.getString(R.string.app_name))
	     .setContentText(content)
	     .setContentIntent(pendingIntent)
	     .setAutoCancel(true)//自己维护通知的消失
	     .build();
		// Assigning flags here replaces every flag the builder set, leaving only auto-cancel.
		// Likewise, defaults replaces builder defaults with sound and lights only, without
		// vibration.
		noti.flags = Notification.FLAG_AUTO_CANCEL;// 点击后自动清除通知
		noti.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;//使用默认声音和指示灯效果
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, noti);
	}
}
