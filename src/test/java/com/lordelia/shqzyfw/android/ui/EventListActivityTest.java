/*
 * Tests of the event list screen's paging, row opening and search filters. Before each test, 张伟
 * logs in with base data, eleven more to-do events are added, and EventFragmentListActivity opens.
 * The search helper runs the action-bar search panel and counts data rows without the footer.
 * pickDate sets a date field through its DatePickerDialog. The rows load in pages, with a footer
 * shown while more may follow.
 */
package com.lordelia.shqzyfw.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.lordelia.shqzyfw.android.AppTestBase;
import com.lordelia.shqzyfw.android.R;
import com.renronix.android.event.bean.EventBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class EventListActivityTest extends AppTestBase {
	EventFragmentListActivity list;
	ListView rows;

	/** 张伟 with base data; eleven more to-do events 占道1..占道11 (even ones of type 02), taken by phone. */
	@Before
	public void openList() {
		EventAddActivityTest.loginWithBaseData();
		// Even values of i (2, 4, 6, 8, 10) give type 02, so five of the eleven are of that type
		// and six are of type 01.
		for (int i = 1; i <= 11; i++) {
			EventAddActivityTest.ask(server, "event/add", "access_token", prefs.getString("access_token", null),
					"title", "占道" + i, "content", "占道经营", "type", i % 2 == 0 ? "02" : "01");
		}
		list = Robolectric.buildActivity(EventFragmentListActivity.class).setup().get();
		rows = (ListView) list.findViewById(R.id.lv_event);
	}

	/** Opens the search panel from the action bar, searches and returns the rows shown. */
	int search() {
		// The panel is opened only while it is hidden, so later searches reuse the open panel and
		// the filters already set in it.
		if (!list.findViewById(R.id.search_event).isShown()) {
			shadowOf(list).clickMenuItem(R.id.action_search);
		}
		list.findViewById(R.id.search_btn).performClick();
		// The search shows a dialog while it loads, and the count is read only once that dialog
		// has closed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The loading footer is excluded, so the result counts events only.
		return rows.getCount() - rows.getFooterViewsCount();
	}

	void pickDate(int field, int daysFromToday) {
		list.findViewById(field).performClick();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, daysFromToday);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH is zero-based, as updateDate expects. For example, daysFromToday -1 picks
		// yesterday's date.
		dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void waysPageAndOpenTheirRows() {
		ActionBar bar = list.getSupportActionBar();
		assertEquals(4, bar.getNavigationItemCount());
		// Twelve events exist (eleven added and the seeded one), and the first page shows ten of
		// them.
		assertEquals(10, search());
		// Scrolling to the tenth row triggers a load-more, which brings the remaining two. Once
		// everything is loaded, the footer goes.
		rows.setSelection(9);
		waitFor(() -> rows.getCount() - rows.getFooterViewsCount() == 12);
		assertEquals(0, rows.getFooterViewsCount());
		// The last row is the seeded event 1001. It opens the detail screen with way 0.
		rows.performItemClick(null, 11, 11);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("detail_id"));
		assertEquals(0, detail.getIntExtra("way", -1));

		// Navigation item 2 lists a different way. Its single row, 1003, opens EventBeiAnActivity.
		bar.setSelectedNavigationItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, search());
		rows.performItemClick(null, 0, 0);
		Intent record = shadowOf(list).getNextStartedActivity();
		assertEquals(EventBeiAnActivity.class.getName(), record.getComponent().getClassName());
		assertEquals("1003", record.getStringExtra("detail_id"));
	}

	/** A failed load-more ends the paging list's loading state; a new search pages again. */
	@Test
	public void failedLoadMoreEndsTheLoading() throws Exception {
		assertEquals(10, search());
		// With the server down, the load-more triggered by the scroll fails. The footer must still
		// disappear, and a fresh search after the restart pages to all twelve again.
		server.stop();
		rows.setSelection(9);
		waitFor(() -> rows.getFooterViewsCount() == 0);
		server.start();
		assertEquals(10, search());
		rows.setSelection(9);
		waitFor(() -> rows.getCount() == 12);
	}

	@Test
	public void eachFilterOfTheSearchPanelNarrowsTheList() {
		Spinner collectWay = (Spinner) list.findViewById(R.id.search_collectWay);
		// The filters build on each other. Each one is reset only where the test clears it, so
		// every count reflects all the choices still set.
		collectWay.setSelection(2);
		assertEquals(1, search());
		collectWay.setSelection(0);
		((Spinner) list.findViewById(R.id.search_type)).setSelection(2);
		assertEquals(5, search());
		((Spinner) list.findViewById(R.id.search_time)).setSelection(1);
		assertEquals(5, search());
		EditText num = (EditText) list.findViewById(R.id.search_num);
		// Row 1's name is put in the number field and finds only that row. Adding the title 路灯
		// then matches nothing.
		num.setText(((EventBean) rows.getItemAtPosition(1)).name);
		assertEquals(1, search());
		((EditText) list.findViewById(R.id.search_title)).setText("路灯");
		assertEquals(0, search());
		((EditText) list.findViewById(R.id.search_title)).setText("");
		num.setText("");
		// The events were created today, so an end date of yesterday, or later a start date of
		// tomorrow, leaves no rows.
		pickDate(R.id.search_end_time, -1);
		assertEquals(0, search());
		((EditText) list.findViewById(R.id.search_end_time)).setText("");
		pickDate(R.id.search_start_time, 1);
		assertEquals(0, search());
	}
}
