/*
 * Tests of the login screen. They check that the launcher resolves to LoginActivity, that form
 * checks stop a request before any dialog appears, and that the server-address dialog validates
 * and stores ip_port. They also cover a login that succeeds, one where a two-department user picks
 * one, and one an unknown user gets refused. submitLogin fills the name and phone fields and
 * submits them, and the results are read from the shared prefs.
 */
package com.lordelia.shqzyfw.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.lordelia.shqzyfw.android.AppTestBase;
import com.lordelia.shqzyfw.android.R;
import com.lordelia.shqzyfw.android.WGGLApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LoginActivityTest extends AppTestBase {

	@Test
	public void appStartsOnLoginScreen() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first activity the package manager resolves for MAIN/LAUNCHER in this package must
		// be the login screen.
		assertEquals(LoginActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0).activityInfo.name);
		assertTrue(RuntimeEnvironment.getApplication() instanceof WGGLApplication);
	}

	@Test
	public void formChecksStopTheRequest() {
		LoginActivity login = submitLogin("", "");
		EditText name = (EditText) login.findViewById(R.id.login_name_edit);
		EditText phone = (EditText) login.findViewById(R.id.login_phone_edit);
		assertEquals(login.getString(R.string.hint_input_name), name.getError().toString());
		assertEquals(login.getString(R.string.hint_input_phone), phone.getError().toString());
		name.setText("张伟");
		// The name is now valid, so its error clears, while a five-digit phone is rejected. The
		// absence of any dialog shows that no request started.
		phone.setText("12345");
		login.findViewById(R.id.login_btn).performClick();
		assertNull(name.getError());
		assertEquals("不合法", phone.getError().toString());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void changeServerDialogChecksAndStoresTheAddress() {
		// The empty fields fail the form checks, so no request goes out, and the screen is only
		// used to open the server dialog.
		LoginActivity login = submitLogin("", "");
		login.findViewById(R.id.login_change).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText ip = (EditText) dialog.findViewById(R.id.edit_ip);
		ip.setText("256.1.1.1");
		dialog.findViewById(R.id.btn_change).performClick();
		assertEquals("IP地址不合法！", ip.getError().toString());
		assertEquals("http://127.0.0.1", prefs.getString("ip_port", null));
		ip.setText("10.0.0.2");
		dialog.findViewById(R.id.btn_change).performClick();
		assertEquals("http://10.0.0.2", prefs.getString("ip_port", null));
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void seededUserLogsInAndReachesMainScreen() {
		LoginActivity login = submitLogin("张伟", "13800138001");
		waitFor(() -> login.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// A successful login stores the user id, name, login flag and a non-empty token in prefs
		// before MainActivity starts.
		assertEquals("u1", prefs.getString("user_id", null));
		assertEquals("张伟", prefs.getString("name", null));
		assertTrue(prefs.getBoolean("isLogin", false));
		assertTrue(prefs.getString("access_token", "").length() > 0);
	}

	@Test
	public void userOfTwoDepartmentsChoosesOneFirst() {
		LoginActivity login = submitLogin("李娜", "13800138002");
		// Both a progress dialog and the department list are AlertDialogs. Requiring a list view
		// waits for the department choice.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		AlertDialog departs = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, departs.getListView().getAdapter().getCount());
		// The screen stays open until a department is chosen. Item 1 then logs in as u2.
		assertTrue(!login.isFinishing());
		shadowOf(departs).clickOnItem(1);
		waitFor(() -> login.isFinishing());
		assertEquals("u2", prefs.getString("user_id", null));
	}

	@Test
	public void unknownUserGetsTheServersMessage() {
		LoginActivity login = submitLogin("赵六", "13700000000");
		// The server's refusal message is shown as it arrives, and the screen stays open.
		waitFor(() -> shows(login, "该用户尚未报到注册，请先注册"));
		assertTrue(!login.isFinishing());
	}
}
