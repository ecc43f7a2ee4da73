/*
 * Tests of the base-data sync that a login starts. A login must start SyncBaseDataService with the
 * token and server address as extras. runService runs that service to its self-stop. The tests
 * read the filled data through BaseDataAdapterFactory and BaseDataUtil, and a failed sync must
 * leave the old data in place and show a toast.
 */
package com.lordelia.shqzyfw.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;

import com.lordelia.shqzyfw.android.AppTestBase;
import com.lordelia.shqzyfw.android.provider.SyncBaseDataService;
import com.lordelia.shqzyfw.android.util.BaseDataAdapterFactory;
import com.lordelia.shqzyfw.android.util.BaseDataUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginSyncTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Logs in as 张伟 and returns the intent the login screen started the sync service with. */
	private Intent syncIntent() {
		// The login helper's own result is not needed here. Only the service that the login
		// started is used.
		login("张伟", "13800138001");
		Intent sync = shadowOf(app).getNextStartedService();
		assertEquals(SyncBaseDataService.class.getName(), sync.getComponent().getClassName());
		return sync;
	}

	/** Runs the service as the system does: start, the work on its own thread, then its end. */
	private static void runService(Intent intent) {
		// The service is started with flags 0 and start id 1, as a first start would be.
		ServiceController<SyncBaseDataService> service = Robolectric.buildService(SyncBaseDataService.class, intent)
				.create().startCommand(0, 1);
		// The service stops itself once its work ends, so the wait covers the whole sync before
		// destroy is called.
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
	}

	@Test
	public void loginInOneOfTwoDepartmentsStartsTheSyncAndSetsThePushAlias() {
		LoginActivity login = submitLogin("李娜", "13800138002");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null); // the departments, not the progress
		AlertDialog departs = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(departs).clickOnItem(1);
		waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("城关社区服务中心", prefs.getString("depart_name", null));
		Intent sync = shadowOf(app).getNextStartedService();
		assertEquals(SyncBaseDataService.class.getName(), sync.getComponent().getClassName());
		assertEquals(prefs.getString("access_token", null), sync.getStringExtra("accessToken"));
		// The server address comes from the stored default, and the push alias is the chosen
		// user's id, u2.
		assertEquals("http://127.0.0.1", sync.getStringExtra("ipPort"));
		assertEquals("u2", app.getSharedPreferences("jpush", 0).getString("alias", null));
	}

	@Test
	public void syncFillsTheBaseDataThatTheScreensRead() {
		runService(syncIntent());
		SimpleCursorAdapter troubles = BaseDataAdapterFactory.getTroubleAdapter(app);
		// After the sync, five trouble entries exist, and entry 1 is named 环境卫生. The unit adapter
		// holds four entries, and the name and code lookups resolve.
		assertEquals(5, troubles.getCount());
		Cursor second = (Cursor) troubles.getItem(1);
		assertEquals("环境卫生", second.getString(second.getColumnIndex("base_data_name")));
		assertEquals(4, BaseDataAdapterFactory.getUnitsAdapter(app).getCount());
		assertEquals("较重", BaseDataUtil.getWarning(app, "W2"));
		assertEquals("03", BaseDataUtil.getEventTypeCodeByName(app, "矛盾纠纷"));
		// A successful sync shows no toast at all.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void aSyncThatFailsPartWayKeepsTheOldBaseData() throws Exception {
		Intent sync = syncIntent();
		runService(sync);
		// Every path now answers 200 with the same body, whose second entry has no "value". The
		// rerun fails partway, shows the failure toast, and still finds the five earlier entries.
		answerAll(200, path -> "{\"lists\":[{\"type\":1,\"key\":\"01\",\"value\":\"治安\"},{\"type\":1,\"key\":\"02\"}]}");
		runService(sync);
		waitFor(() -> "基础数据同步失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, BaseDataAdapterFactory.getTroubleAdapter(app).getCount());
	}

	@Test
	public void syncWithAnExpiredTokenIsReportedToTheUser() {
		// Only the token extra is overridden. The server refuses it, and the user sees the same
		// failure toast.
		Intent sync = syncIntent().putExtra("accessToken", "expired");
		runService(sync);
		waitFor(() -> "基础数据同步失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
