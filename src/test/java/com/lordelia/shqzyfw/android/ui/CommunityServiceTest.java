/*
 * Drives the community-service screens against the server inherited from AppTestBase. They are the
 * list with its date and sign-up filters and paging, the detail with sign-up and a reported
 * service with attachments, the statistics screen and the volunteer list. The helpers count list
 * rows without the loading footer, scroll as a user does to reach the next page, and pick dates
 * through the DatePickerDialog itself. Each test logs in first, then uses waitFor until the screen
 * shows its loaded state before asserting.
 */
package com.lordelia.shqzyfw.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lordelia.shqzyfw.android.AppTestBase;
import com.lordelia.shqzyfw.android.R;
import com.lordelia.shqzyfw.android.bean.LogBean;
import com.lordelia.shqzyfw.android.bean.ServiceBean;
import com.lordelia.shqzyfw.android.ui.adapter.PartyVolunteerListAdapter;
import com.renronix.android.attachment.AttachmentService;
import com.renronix.android.attachment.FileInfo;
import com.renronix.android.attachment.MediaChooserActivity;
import com.renronix.android.utils.DateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

public class CommunityServiceTest extends AppTestBase {

	/**
	 * Counts data rows only, because the loading footer is counted by getCount while a page loads.
	 * For example, 10 rows plus a footer gives 11 - 1 = 10.
	 */
	private static int items(ListView lv) {
		return lv.getCount() - lv.getFooterViewsCount();
	}

	/** Scrolls as a user does until the loading footer shows. */
	private static void scrollToEnd(ListView lv) {
		// Selecting the last row first gets it laid out. Scrolling one list height past it then
		// brings the footer into view, as a user's scroll would.
		lv.setSelection(items(lv) - 1);
		shadowOf(Looper.getMainLooper()).idle();
		lv.scrollListBy(lv.getHeight());
	}

	/**
	 * field is the id of the view whose click opens the picker. month is zero-based as in
	 * DatePicker, so 4 means May, matching the 2024-05-01 check below.
	 */
	private static void pickDate(Activity a, int field, int year, int month, int day) {
		a.findViewById(field).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		// Confirming and then idling delivers the date to the screen's listener before the next
		// step runs.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listFiltersByDatesAndSignTypeAndARowOpensItsDetail() {
		login("张伟", "13800138001");
		CommunityServiceListActivity list = Robolectric.buildActivity(CommunityServiceListActivity.class).setup().get();
		ListView lv = list.findViewById(R.id.lv_log);
		// The first page holds 10 rows; the paging test relies on this as well.
		waitFor(() -> items(lv) == 10);
		pickDate(list, R.id.search_startdate, 2024, 4, 1);
		// Month 11, day 31 is December 31. This picker opens after the start date is set, so its
		// minimum date is the one checked next.
		pickDate(list, R.id.search_enddate, 2024, 11, 31);
		// the end date's picker starts no earlier than the start date
		assertEquals(DateUtils.stringToDate("2024-05-01").getTime(),
				((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMinDate());
		((Spinner) list.findViewById(R.id.search_sign)).setSelection(2); // 未报名
		shadowOf(Looper.getMainLooper()).idle();
		list.findViewById(R.id.search_btn).performClick();
		// Only records 4 and 3 match the filters, in that order.
		waitFor(() -> items(lv) == 2);
		assertEquals("4", ((LogBean) lv.getItemAtPosition(0)).id);
		assertEquals("3", ((LogBean) lv.getItemAtPosition(1)).id);
		// performItemClick with a null view still runs the list's item listener, which starts the
		// detail for the row's id.
		lv.performItemClick(null, 0, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(CommunityServiceDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("4", detail.getStringExtra("id"));
	}

	@Test
	public void listLoadsTheNextPageAtTheEnd() throws Exception {
		login("张伟", "13800138001");
		CommunityServiceListActivity list = Robolectric.buildActivity(CommunityServiceListActivity.class).setup().get();
		ListView lv = list.findViewById(R.id.lv_log);
		waitFor(() -> items(lv) == 10);
		server.stop(); // a failed page ends the loading
		scrollToEnd(lv);
		// After the failure the footer is removed, so a later scroll can start paging again.
		waitFor(() -> shows(list, "无法连接服务器"));
		assertEquals(0, lv.getFooterViewsCount());
		server.start();
		// Once the server is back, search reloads from the first page.
		list.findViewById(R.id.search_btn).performClick();
		waitFor(() -> items(lv) == 10);
		scrollToEnd(lv);
		// The second page adds 2 rows, 12 in all. With no more data to load, the footer is gone
		// again.
		waitFor(() -> items(lv) == 12);
		assertEquals(0, lv.getFooterViewsCount());
	}

	@Test
	public void detailSignsUpAndShowsTheReportedServiceWithItsAttachment() throws Exception {
		login("张伟", "13800138001");
		ActivityController<CommunityServiceDetailActivity> c = Robolectric.buildActivity(
				CommunityServiceDetailActivity.class, new Intent().putExtra("id", "4")).setup();
		CommunityServiceDetailActivity detail = c.get();
		// Both the content and the not-signed-up state must be shown before the sign-up button is
		// pressed.
		waitFor(() -> shows(detail, "劝导商户规范经营") && shows(detail, "未报名"));
		find(detail.getWindow().getDecorView(), "我要报名").performClick();
		waitFor(() -> shows(detail, "党员名称：张伟"));
		// find returns null when no view shows the text, so this proves the button is gone after
		// signing up.
		assertNull(find(detail.getWindow().getDecorView(), "我要报名"));
		find(detail.getWindow().getDecorView(), "上传服务信息").performClick();
		UploadCSInfoActivity upload = Robolectric.buildActivity(UploadCSInfoActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();

		upload.findViewById(R.id.btn_add).performClick();
		// Submitting empty content is refused on the field, and the screen stays open.
		assertEquals("不能为空", ((EditText) upload.findViewById(R.id.edit_content)).getError().toString());

		((EditText) upload.findViewById(R.id.edit_content)).setText("劝导商户五家");
		upload.findViewById(R.id.btn_attach).performClick();
		Intent chooser = shadowOf(upload).getNextStartedActivity();
		assertEquals(MediaChooserActivity.class.getName(), chooser.getComponent().getClassName());
		// The chooser result is built by hand: one UTF-8 text file first, then a 40-wide JPEG from
		// EventAddActivityTest.file.
		File f = new File(upload.getCacheDir(), "记录.txt");
		Files.write(f.toPath(), "劝导记录".getBytes("UTF-8"));
		ArrayList<FileInfo> files = new ArrayList<>();
		files.add(new FileInfo(f.getPath(), f.getName(), "text/plain"));
		files.add(new FileInfo(EventAddActivityTest.file("现场.jpg", 40).getPath(), "现场.jpg", "image/jpeg"));
		shadowOf(upload).receiveResult(chooser, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("files", files));
		// The wall clock is read around the click and the wait for finishing. The submit must
		// finish within 5 seconds.
		long start = System.currentTimeMillis();
		upload.findViewById(R.id.btn_add).performClick();
		waitFor(upload::isFinishing);
		assertTrue("the submit held the UI thread", System.currentTimeMillis() - start < 5000);
		Intent svc; // login started the base-data sync first
		// Started services come back in order, so earlier ones are skipped until the attachment
		// upload is found.
		do svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!svc.getComponent().getClassName().equals(AttachmentService.class.getName()));
		// The IntentService runs on this thread, so the upload is complete when handleIntent
		// returns.
		Robolectric.buildIntentService(AttachmentService.class, svc).create().handleIntent();

		// Pausing and resuming the detail makes it reload, which is how the reported service
		// appears.
		c.pause().resume();
		waitFor(() -> shows(detail, "服务内容：劝导商户五家"));
		// The grid is looked up from the root of the view that shows the service content.
		GridView grid = (GridView) find(detail.getWindow().getDecorView(), "服务内容：劝导商户五家").getRootView()
				.findViewById(R.id.gridView);
		assertEquals("记录.txt", ((FileInfo) grid.getAdapter().getItem(0)).name);
		grid.performItemClick(null, 1, 1); // the first image, after the text file
		// image_index counts images only, so grid position 1 becomes image 0.
		assertEquals(0, shadowOf(detail).getNextStartedActivity().getIntExtra("image_index", -1));
	}

	@Test
	public void statisticsAreCountedFromTheServersStateAndRated() {
		login("张伟", "13800138001");
		CommunityServiceListActivity list = Robolectric.buildActivity(CommunityServiceListActivity.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.action_static);
		CommunityServiceStaticActivity st = Robolectric.buildActivity(CommunityServiceStaticActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		// Waits until the rating text is filled before reading the other counts.
		waitFor(() -> ((TextView) st.findViewById(R.id.result)).length() > 0);
		// 东门社区: activities 1, 2, 8, 9; 张伟 has 2 service records, 李娜 3.
		assertEquals("一般", ((TextView) st.findViewById(R.id.result)).getText().toString());
		assertEquals("2", ((TextView) st.findViewById(R.id.sq_sum)).getText().toString());
		assertEquals("2", ((TextView) st.findViewById(R.id.party_pass)).getText().toString());
		assertEquals("5", ((TextView) st.findViewById(R.id.party_sum)).getText().toString());
		assertEquals("东门社区", ((TextView) st.findViewById(R.id.sqname)).getText().toString());
		// With the server stopped, a new statistics screen started without an intent must show the
		// connection error.
		server.stop();
		CommunityServiceStaticActivity down = Robolectric.buildActivity(CommunityServiceStaticActivity.class).setup().get();
		waitFor(() -> shows(down, "无法连接服务器"));
	}

	@Test
	public void volunteerListShowsTheReportedServiceAndPages() {
		login("张伟", "13800138001");
		UploadCSInfoActivity upload = Robolectric.buildActivity(UploadCSInfoActivity.class,
				new Intent().putExtra("id", "2")).setup().get();
		((EditText) upload.findViewById(R.id.edit_content)).setText("帮空巢老人买菜");
		upload.findViewById(R.id.btn_add).performClick();
		// The service is saved before the volunteer list opens, so it is the first row there.
		waitFor(upload::isFinishing);

		PartyVolunteerListActivity v = Robolectric.buildActivity(PartyVolunteerListActivity.class).setup().get();
		// The list is reached by position: the second child of the first view under the content
		// root.
		ListView lv = (ListView) ((ViewGroup) ((ViewGroup) v.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		waitFor(() -> items(lv) == 10);
		ServiceBean first = (ServiceBean) lv.getItemAtPosition(0);
		assertEquals("帮空巢老人买菜", first.getContent());
		assertEquals("张伟", first.getName());
		scrollToEnd(lv);
		// Paging adds 2 rows here as well, 12 in all.
		waitFor(() -> items(lv) == 12);
		// a recycled row bound to a record without a date
		PartyVolunteerListAdapter a = (PartyVolunteerListAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		// A record parsed from JSON with only content has no date.
		a.addMoreItems(Collections.singletonList(new Gson().fromJson("{\"content\":\"未记时间\"}", ServiceBean.class)));
		// Row 0 is passed as convertView, so the adapter reuses a row that already shows a date.
		// It must reset the text to the bare label.
		View row = a.getView(a.getCount() - 1, lv.getChildAt(0), lv);
		assertEquals("服务时间：", ((TextView) row.findViewById(R.id.log_item_date)).getText().toString());
	}
}
