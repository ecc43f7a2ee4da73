/*
 * Robolectric tests of the settings screen. Each test reaches the screen the way the app does:
 * openSettings starts the main screen from the intent it is given, clicks the message button, and
 * builds SettingActivity from the intent that click started. The tests cover the shown version and
 * server address, the directions and about-phone actions, and editing the member's registration
 * against the stub server. They also cover switching department, both normally and with a server
 * error, and the update check with a newer version and with the same version installed. click and
 * offers drive and find the dialogs these screens show.
 */
package com.lordelia.shqzyfw.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lordelia.shqzyfw.android.AppTestBase;
import com.lordelia.shqzyfw.android.R;
import com.lordelia.shqzyfw.android.provider.SyncBaseDataService;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingActivityTest extends AppTestBase {

	/**
	 * Returns a set-up SettingActivity. It fails if the click on home_btn_message starts no
	 * activity, because the next started intent would then be null.
	 */
	private static SettingActivity openSettings(Intent main) {
		MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		home.findViewById(R.id.home_btn_message).performClick();
		return Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/**
	 * Drains the main looper after the click so work posted by the button, such as closing the
	 * dialog or starting an activity, has run before the caller asserts.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The update offers showing: the alert dialogs that are not progress dialogs. */
	private static List<AlertDialog> offers() {
		List<AlertDialog> offers = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// ProgressDialog is a subclass of AlertDialog, so it has to be left out explicitly.
			// isShowing drops any dialog on the list that is no longer up.
			if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
				offers.add((AlertDialog) d);
			}
		}
		return offers;
	}

	@Test
	public void settingsShowDirectionsVersionAddressAndTheAboutDialogCalls() {
		SettingActivity settings = openSettings(login("张伟", "13800138001"));
		assertTrue(shows(settings, "v1.0"));
		assertTrue(shows(settings, "IP：http://127.0.0.1"));
		settings.findViewById(R.id.departs_use_directions).performClick();
		assertEquals(UseDirectionsActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// The about entry shows a dialog only once the looper runs. Its negative button is
		// expected to start a dial intent whose data is the jpsy_about_phone string.
		settings.findViewById(R.id.reback_lay).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		Intent dial = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(settings.getString(R.string.jpsy_about_phone), dial.getDataString());
	}

	@Test
	public void updateRegistrationLoadsTheMemberAndSavesTheChange() {
		SettingActivity settings = openSettings(login("张伟", "13800138001"));
		settings.findViewById(R.id.update_user_register).performClick();
		UpdateRegisterActivity update = Robolectric.buildActivity(UpdateRegisterActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		EditText phone = (EditText) update.findViewById(R.id.phone);
		// The member's data loads after the screen is set up, so the test polls until the phone
		// field holds the logged-in number.
		waitFor(() -> phone.getText().toString().equals("13800138001"));
		assertEquals("市直机关第一党支部", ((EditText) update.findViewById(R.id.party)).getText().toString());
		assertEquals("东门社区", ((EditText) update.findViewById(R.id.sswg)).getText().toString());
		phone.setText("13700000008");
		update.findViewById(R.id.submit).performClick();
		waitFor(() -> "修改成功，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(update).getNextStartedActivity().getComponent().getClassName());
		Map<String, String> who = new HashMap<>();
		who.put("username", "张伟");
		who.put("user_phone", "13700000008");
		// The stub server looks members up by name and phone. Finding the new phone with MID=u1
		// shows that the existing member was changed rather than a second one registered.
		assertTrue(server.backend().call("user/registerInfo", who, null, "").toString().contains("MID=u1"));
	}

	@Test
	public void switchingDepartmentStoresItAndSyncsAgain() throws Exception {
		// 李娜 belongs to several departments, so the login offers a list to pick from.
		LoginActivity login = submitLogin("李娜", "13800138002");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null); // the departments, not the progress
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(login::isFinishing);
		SettingActivity settings = openSettings(new Intent(login, MainActivity.class));
		// Without this clear, the sync started by the login would be taken as the one from the
		// switch below.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		settings.findViewById(R.id.departs_lay).performClick();
		// Item 1 is the department the assertions below expect, 城关社区服务中心.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> shows(settings, "切换机构为:城关社区服务中心"));
		assertEquals("城关社区服务中心", prefs.getString("depart_name", null));
		Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(SyncBaseDataService.class.getName(), sync.getComponent().getClassName());
		// The sync must carry the token stored after the switch, not the one from the login.
		assertEquals(prefs.getString("access_token", null), sync.getStringExtra("accessToken"));

		// An error status keeps the stored user and starts no sync.
		String token = prefs.getString("access_token", null);
		// From here every request answers HTTP 500, so choosing item 0 cannot replace the stored
		// token or department name.
		answerAll(500, path -> "{\"code\":\"500\",\"msg\":\"服务器内部错误\"}");
		Crouton.cancelAllCroutons(); // the next one shows at once
		settings.findViewById(R.id.departs_lay).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> shows(settings, "无法连接服务器"));
		assertEquals(token, prefs.getString("access_token", null));
		assertEquals("城关社区服务中心", prefs.getString("depart_name", null));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void updateCheckOffersANewerVersionAndSaysWhenThereIsNone() {
		SettingActivity settings = openSettings(login("张伟", "13800138001"));
		settings.findViewById(R.id.versionUpdate_lay).performClick();
		waitFor(() -> offers().size() == 2); // the main screen's at start, then this screen's
		AlertDialog offer = offers().get(1);
		assertEquals("发现新版本 1.1", shadowOf(offer).getTitle().toString());
		shadowOf(settings).clearNextStartedActivities(); // the main screen, started by the login, would count
		// Pressing the positive button is expected to download the package and start an activity
		// typed as an Android package. The download is not immediate, so the test waits for the
		// started activity.
		click(offer, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
		assertEquals("application/vnd.android.package-archive", shadowOf(settings).getNextStartedActivity().getType());

		// Installed now is the server's newest: the check at start says nothing, the settings one says so.
		shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName()).versionCode = 2;
		// Counting from here isolates the toasts of the second opening. Exactly one more means the
		// check at start stayed silent and only the settings check spoke.
		int toasts = ShadowToast.shownToastCount();
		SettingActivity again = openSettings(new Intent(settings, MainActivity.class));
		again.findViewById(R.id.versionUpdate_lay).performClick();
		waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		// The one offer left is the first main screen's, still up. The offer pressed above was
		// closed, and neither the new main screen nor its settings check added another.
		assertEquals(1, offers().size());
	}
}
