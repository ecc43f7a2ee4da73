/*
 * Tests of the main screen. They check its buttons' targets, logging off, the two-press exit, and
 * the network-down banner that both the main and login screens share. openMain logs in as 张伟 and
 * builds MainActivity from the intent that the login returns. Screens started by a button are
 * built by the test itself from the recorded intent.
 */
package com.lordelia.shqzyfw.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.lordelia.shqzyfw.android.AppTestBase;
import com.lordelia.shqzyfw.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

	private MainActivity openMain() {
		return Robolectric.buildActivity(MainActivity.class, login("张伟", "13800138001")).setup().get();
	}

	@Test
	public void eachButtonOpensItsScreen() {
		MainActivity main = openMain();
		// buttons[i] must open screens[i], so the two arrays have to stay in the same order.
		int[] buttons = {R.id.home_btn_plan, R.id.home_btn_evenGather, R.id.home_btn_partylog, R.id.home_btn_party,
				R.id.home_btn_message};
		Class<?>[] screens = {EventFragmentListActivity.class, EventAddActivity.class,
				CommunityServiceListActivity.class, PartyVolunteerListActivity.class, SettingActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Each target must resolve in the manifest and must also create and set up from the
			// intent it was given.
			assertTrue(main.getPackageManager().resolveActivity(started, 0) != null);
			Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup();
		}
	}

	@Test
	public void logOffClearsTheUserAndReturnsToLogin() {
		MainActivity main = openMain();
		shadowOf(main).clickMenuItem(R.id.action_logoff);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The log-off confirmation is the dialog's neutral button.
		confirm.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(prefs.getBoolean("isLogin", true));
		// The user id and token are set to empty strings rather than removed, so both read back as
		// "".
		assertEquals("", prefs.getString("user_id", null));
		assertEquals("", prefs.getString("access_token", null));
	}

	@Test
	public void twoBackPressesCloseEveryScreen() {
		MainActivity main = openMain();
		main.findViewById(R.id.home_btn_message).performClick();
		Activity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		// The first back press only shows the toast. The second finishes the main screen, finishes
		// the settings screen opened earlier, and clears the login flag.
		main.onBackPressed();
		assertEquals("连续点击2次，退出应用!", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertTrue(settings.isFinishing());
		assertFalse(prefs.getBoolean("isLogin", true));
	}

	@Test
	public void bannerShowsWhileTheNetworkIsDownOnLoginAndMainScreens() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored in the second half of the test.
		NetworkInfo up = cm.getActiveNetworkInfo();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View loginBanner = login.findViewById(R.id.unconnect_layout_login);
		View mainBanner = openMain().findViewById(R.id.unconnect_layout_main);

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		// The connectivity change is broadcast, and the looper runs so both screens' receivers
		// update their banners before the checks.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, loginBanner.getVisibility());
		assertEquals(View.VISIBLE, mainBanner.getVisibility());

		shadowOf(cm).setActiveNetworkInfo(up);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, loginBanner.getVisibility());
		assertEquals(View.GONE, mainBanner.getVisibility());
	}
}
