/*
 * Checks how the app handles a JPush custom message. push broadcasts the message, lets the main
 * looper run, and returns the intent held by the content intent of the first posted notification.
 * The isLogin flag in shared preferences decides whether that intent opens the detail activity or
 * the login screen. A message with no hdid posts nothing, so push returns null.
 */
package com.lordelia.shqzyfw.android.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lordelia.shqzyfw.android.AppTestBase;
import com.lordelia.shqzyfw.android.ui.CommunityServiceDetailActivity;
import com.lordelia.shqzyfw.android.ui.LoginActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushReceiverTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Sends a custom message as the push service does and returns what the notification opens. */
	private Intent push(String message) {
		// The category is the app's package name, so receivers filtered on it get the broadcast.
		// Every call sends the same extra, with type 1.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_MESSAGE, message).putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"1\"}"));
		// Receivers run on the main looper, so it must be idled before the notification can be
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 0 is read. When nothing was posted this is null, and push passes null on
		// rather than failing.
		Notification posted = shadowOf(nm).getNotification(0);
		return posted == null ? null : shadowOf(posted.contentIntent).getSavedIntent();
	}

	@Test
	public void messageOpensTheActivityWhenLoggedInAndTheLoginScreenWhenNot() {
		login("张伟", "13800138001");
		Intent opens = push("{\"hdid\":\"2\",\"hdcontent\":\"关爱帮扶活动开始报名\"}");
		assertEquals(CommunityServiceDetailActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("2", opens.getStringExtra("id"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("关爱帮扶活动开始报名", shadowOf(shadowOf(nm).getNotification(0)).getContentText());

		// commit writes synchronously, so the next push already sees the logged-out state.
		prefs.edit().putBoolean("isLogin", false).commit();
		assertEquals(LoginActivity.class.getName(), push("{\"hdid\":\"3\",\"hdcontent\":\"政策宣传\"}").getComponent().getClassName());
	}

	@Test
	public void messageWithoutItsActivityPostsNothing() {
		assertNull(push("{\"hdcontent\":\"关爱帮扶活动开始报名\"}"));
	}
}
