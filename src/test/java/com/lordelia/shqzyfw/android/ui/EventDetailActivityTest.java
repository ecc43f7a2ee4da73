/*
 * Robolectric tests of the event detail screen. Each test creates or moves events through the test
 * back-end with ask, then opens EventDetailActivity with a detail_id and way extra. It drives the
 * screen's three pager tabs and the send menu item, then reads event/event_detail back from the
 * server to check the step that was recorded. The helpers build the fixtures: signedEvent makes an
 * event ready to handle, eventWithFiles makes one with three uploaded attachments, open lands on a
 * tab, tab finds a fragment's view and lastStep reads the newest step. The last two tests also
 * check rotation during a send and a download cut short over a raw local socket.
 */
package com.lordelia.shqzyfw.android.ui;

import static com.lordelia.shqzyfw.android.ui.EventAddActivityTest.ask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.lordelia.shqzyfw.android.AppTestBase;
import com.lordelia.shqzyfw.android.R;
import com.lordelia.shqzyfw.android.ui.fragment.EventBasicInfoFragment;
import com.lordelia.shqzyfw.android.ui.fragment.EventFlowFragment;
import com.lordelia.shqzyfw.android.ui.fragment.EventOtherFragment;
import com.github.kevinsawicki.http.HttpRequest;
import com.renronix.android.document.DocumentActivity;
import com.renronix.android.image.ImageDetailActivity;
import com.renronix.android.attachment.AttachmentService;
import com.renronix.android.attachment.FileInfo;
import com.renronix.android.widget.MyRadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventDetailActivityTest extends AppTestBase {

	/**
	 * Reads the token that the login stored in shared prefs. It is null until some login has run,
	 * so every helper that uses it needs a login first.
	 */
	String token() {
		return prefs.getString("access_token", null);
	}

	/** A to-do event, reported and signed through the back-end: ready to be handled. */
	String signedEvent() {
		// event/add answers with the new event's id under "msg". The two handle calls below reuse
		// that id before any screen opens it.
		String id = (String) ask(server, "event/add", "access_token", token(), "title", "占道经营", "content", "摊点占道", "type", "02").get("msg");
		ask(server, "event/handle", "access_token", token(), "event_id", id, "handle_type", "1");
		ask(server, "event/handle", "access_token", token(), "event_id", id, "handle_type", "0");
		return id;
	}

	/** Opens the event as a row of the to-do list does, on the given tab. */
	static EventDetailActivity open(String id, int tab) {
		// way 0 is what a to-do list row passes, as EventListActivityTest asserts, so the screen
		// opens in its to-do mode.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class)
				.putExtra("detail_id", id).putExtra("way", 0);
		EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		// setCurrentItem before the pager has an adapter would have no pages to select, so the
		// helper waits for the adapter first.
		waitFor(() -> pager.getAdapter() != null);
		pager.setCurrentItem(tab);
		// Running the main looper lets the selected page's fragment attach and lay out before
		// callers look it up with tab.
		shadowOf(Looper.getMainLooper()).idle();
		return detail;
	}

	/**
	 * Returns the view of the first attached fragment of the given type, or null when none is
	 * attached. Callers dereference the result directly, so a missing tab fails with a
	 * NullPointerException.
	 */
	static View tab(EventDetailActivity detail, Class<?> type) {
		for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		return null;
	}

	/** An event whose own files and whose report's are a text file and two photos, uploaded in that order. */
	String eventWithFiles() throws Exception {
		// The order is what the attachment tests rely on: position 0 is the text file and
		// positions 1 and 2 are the photos.
		FileInfo[] files = {EventBeiAnActivityTest.txt("通知.txt", "明早八点清理"),
				new FileInfo(EventAddActivityTest.file("现场.jpg", 40).getPath(), "现场.jpg", "image/jpeg"),
				new FileInfo(EventAddActivityTest.file("近景.jpg", 40).getPath(), "近景.jpg", "image/jpeg")};
		for (FileInfo f : files) {
			// Every upload shares the fileuuid "u-files", so all three files join one group on the
			// local server at port 9191, in array order.
			HttpRequest.post("http://127.0.0.1:9191/mshqwggl/api/file/upload").part("fileuuid", "u-files")
					.part("file", f.name, f.type, new File(f.path)).code();
		}
		String id = (String) ask(server, "event/add", "access_token", token(), "title", "清理楼道", "content", "楼道堆物",
				"type", "02", "fileuuid", "u-files").get("msg");
		// The handle step passes the same fileuuid, so the step as well as the event carries the
		// three files.
		ask(server, "event/handle", "access_token", token(), "event_id", id, "handle_type", "1", "fileuuid", "u-files");
		return id;
	}

	Map<?, ?> lastStep(String id) {
		// Takes the last entry of proList, which the tests treat as the step the latest handling
		// added. An empty list would throw IndexOutOfBoundsException here.
		List<?> steps = (List<?>) ask(server, "event/event_detail", "id", id).get("proList");
		return (Map<?, ?>) steps.get(steps.size() - 1);
	}

	@Test
	public void showsThreeTabsAndSignsAnUnsignedEvent() {
		EventAddActivityTest.loginWithBaseData();
		// 1001 is a seeded event. It opens on tab 2, the handling tab, which reports that the
		// event is not signed yet.
		EventDetailActivity detail = open("1001", 2);
		assertEquals(3, ((ViewPager) detail.findViewById(R.id.pager)).getAdapter().getCount());
		assertTrue(shows(detail, "事件信息") && shows(detail, "流程信息") && shows(detail, "事件处理"));
		assertTrue(shows(detail, "小区路灯损坏"));
		assertTrue(shows(detail, "此事件尚未签收"));
		shadowOf(detail).clickMenuItem(R.id.action_send);
		// The send ends with the screen finishing and returning RESULT_OK to whatever started it.
		waitFor(() -> detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals(false, ((Map<?, ?>) ask(server, "event/event_detail", "id", "1001").get("sign")).get("isSign"));
	}

	/** Each action offered to 张伟, the text message ticked first (办结 hides it); the first is sent once without text. */
	@Test
	public void handlesWithEachOfferedAction() throws Exception {
		EventAddActivityTest.loginWithBaseData();
		// infos[i] is the step text expected when the i-th offered action is sent. Every action
		// needs a fresh signed event, and the group must offer exactly these seven choices.
		String[] infos = {"意见3", "意见5", "意见7", "意见8", "交办至城关街道：意见21", "交办至区公安分局：意见22", "上报至区综治中心：意见12"};
		for (int i = 0; i < infos.length; i++) {
			String id = signedEvent();
			EventDetailActivity detail = open(id, 2);
			View tab = tab(detail, EventOtherFragment.class);
			RadioGroup actives = (RadioGroup) tab.findViewById(R.id.actives);
			assertEquals(infos.length, actives.getChildCount());
			((CheckBox) tab.findViewById(R.id.msg_checkBox)).setChecked(true);
			MyRadioButton action = (MyRadioButton) actives.getChildAt(i);
			action.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			EditText doInfo = (EditText) tab.findViewById(R.id.handle_14_doinfo);
			// Only on the first action, sending with the empty opinion field is refused with a
			// field error, and the screen stays open for the real send below.
			if (i == 0) {
				shadowOf(detail).clickMenuItem(R.id.action_send);
				assertEquals("请填写办理意见", doInfo.getError().toString());
			}
			// The opinion is built from the action's value, so infos can be predicted. For
			// example, value 21 gives "意见21", which the server prefixes to "交办至城关街道：意见21".
			doInfo.setText("意见" + action.getValue());
			// Some actions need an extra field before sending: 21 needs a workday count (checked
			// at 159 as "2个工作日"), 22 needs a ticked unit in the grid, and 5 needs an attachment.
			if (action.getValue() == 21) {
				((EditText) tab.findViewById(R.id.hand_18_workDay)).setText("2");
			} else if (action.getValue() == 22) {
				((CheckBox) ((GridView) tab.findViewById(R.id.gridView)).getChildAt(1)).setChecked(true);
			} else if (action.getValue() == 5) {
				tab.findViewById(R.id.handle_fujian).performClick();
				ArrayList<FileInfo> files = new ArrayList<>();
				files.add(EventBeiAnActivityTest.txt("回执.txt", "已回复居民"));
				// The attachment button starts a picker. The test answers that started activity
				// itself with RESULT_OK and a one-file list.
				shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK,
						new Intent().putExtra("files", files));
				assertTrue(shows(detail, "已选1个附件"));
			}
			shadowOf(detail).clickMenuItem(R.id.action_send);
			waitFor(() -> detail.isFinishing());
			assertEquals(infos[i], lastStep(id).get("info"));
			Map<?, ?> bean = (Map<?, ?>) ask(server, "event/event_detail", "id", id).get("info");
			// With the message box ticked, icon 3 is expected on the event for every action except
			// the one with value 8.
			assertEquals(action.getValue() != 8, ((List<?>) bean.get("icons")).contains(3));
			if (action.getValue() == 21) {
				assertEquals("2个工作日", ((Map<?, ?>) ask(server, "event/event_detail", "id", id).get("sign")).get("info"));
			} else if (action.getValue() == 5) {
				Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
				assertEquals(AttachmentService.class.getName(), upload.getComponent().getClassName());
				// The upload goes through the AttachmentService the send started. The test runs
				// that intent itself so that the file reaches the last step before the count is
				// read.
				Robolectric.buildIntentService(AttachmentService.class, upload).create().handleIntent();
				assertEquals(1, ((List<?>) lastStep(id).get("files")).size());
			}
		}
	}

	@Test
	public void communityCentreAssignsToASuperior() {
		LoginActivity login = submitLogin("李娜", "13800138002");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		// 李娜 belongs to two departments, and item 1 picks the second one. Base data is synced
		// after that login, so the screen offers that department's actions.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> login.isFinishing());
		EventAddActivityTest.syncBaseData();
		String id = signedEvent();
		EventDetailActivity detail = open(id, 2);
		View tab = tab(detail, EventOtherFragment.class);
		RadioGroup actives = (RadioGroup) tab.findViewById(R.id.actives);
		MyRadioButton last = (MyRadioButton) actives.getChildAt(actives.getChildCount() - 1);
		// The last offered action, value 23, hands the event to a superior. Its step text is
		// prefixed "交办至区综治中心：".
		assertEquals(23, last.getValue());
		last.performClick();
		((EditText) tab.findViewById(R.id.handle_14_doinfo)).setText("请综治中心协调");
		shadowOf(detail).clickMenuItem(R.id.action_send);
		waitFor(() -> detail.isFinishing());
		assertEquals("交办至区综治中心：请综治中心协调", lastStep(id).get("info"));
	}

	@Test
	public void flowTabShowsTheStepsAndOpensTheirImages() throws Exception {
		EventAddActivityTest.loginWithBaseData();
		EventDetailActivity detail = open(eventWithFiles(), 1);
		assertTrue(shows(detail, "东门社区（上报）") && shows(detail, "楼道堆物"));
		ListView steps = (ListView) tab(detail, EventFlowFragment.class).findViewById(android.R.id.list);
		// Row 1 of the flow list is the step created by eventWithFiles' handle call, which carries
		// all three files.
		GridView files = (GridView) steps.getChildAt(1).findViewById(R.id.gridView);
		assertEquals(3, files.getCount());
		// Grid position 1 is the first photo. The viewer gets only the two image URLs, so its
		// index is 1 minus the one text file before it, which is 0.
		files.performItemClick(null, 1, 1);
		Intent image = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), image.getComponent().getClassName());
		assertEquals(2, image.getStringArrayListExtra("image_urls").size());
		assertEquals(0, image.getIntExtra("image_index", -1));
	}

	@Test
	public void attachmentsOpenAsImagesOrDownloadedText() throws Exception {
		EventAddActivityTest.loginWithBaseData();
		EventDetailActivity detail = open(eventWithFiles(), 0);
		GridView files = (GridView) tab(detail, EventBasicInfoFragment.class).findViewById(R.id.gridView);
		// Position 2 is the second photo, which is image index 1. The viewer is then built from
		// that intent to check that its pager opens on that page.
		files.performItemClick(null, 2, 2);
		Intent image = shadowOf(detail).getNextStartedActivity();
		assertEquals(1, image.getIntExtra("image_index", -1));
		ImageDetailActivity viewer = Robolectric.buildActivity(ImageDetailActivity.class, image).setup().get();
		ViewPager pages = (ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, pages.getCurrentItem());

		// Position 0 is the text file. It opens DocumentActivity, which finds no local copy and
		// asks before downloading.
		files.performItemClick(null, 0, 0);
		Intent doc = shadowOf(detail).getNextStartedActivity();
		DocumentActivity reader = Robolectric.buildActivity(DocumentActivity.class, doc).setup().get();
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("文件不存在，现在下载？", shadowOf(download).getMessage().toString());
		download.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shows(reader, "明早八点清理"));
	}

	/** The server is held while the screen turns, so the handling answers after it. */
	@Test
	public void turningTheScreenWhileHandling() {
		EventAddActivityTest.loginWithBaseData();
		String id = signedEvent();
		ActivityController<EventDetailActivity> screen = Robolectric.buildActivity(EventDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class).putExtra("detail_id", id).putExtra("way", 0)).setup();
		waitFor(() -> ((ViewPager) screen.get().findViewById(R.id.pager)).getAdapter() != null);
		((ViewPager) screen.get().findViewById(R.id.pager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) tab(screen.get(), EventOtherFragment.class).findViewById(R.id.handle_14_doinfo)).setText("已劝离");
		// While this thread holds the back-end's monitor, the send's reply is held up, as the
		// javadoc states. The recreate therefore runs before the answer arrives, and the step must
		// still be recorded once the lock is released.
		synchronized (server.backend()) {
			shadowOf(screen.get()).clickMenuItem(R.id.action_send);
			screen.recreate();
		}
		// screen.get() is now the recreated instance, so the wait is on its own pager.
		waitFor(() -> ((ViewPager) screen.get().findViewById(R.id.pager)).getAdapter() != null);
		assertEquals("已劝离", lastStep(id).get("info"));
	}

	/** A download cut off midway leaves no partial file behind: the next open offers the download again. */
	@Test
	public void cutDownloadIsOfferedAgain() throws Exception {
		// Port 0 takes a free port, the backlog of 1 and the loopback address keep the socket
		// local, and the 15 s timeout makes accept fail instead of hanging the test.
		try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			cut.setSoTimeout(15000);
			FileInfo doc = new FileInfo("http://127.0.0.1:" + cut.getLocalPort() + "/a.txt", "a.txt", "text/plain");
			Intent open = new Intent(RuntimeEnvironment.getApplication(), DocumentActivity.class).putExtra("file", (Parcelable) doc);
			DocumentActivity reader = Robolectric.buildActivity(DocumentActivity.class, open).setup().get();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Socket s = cut.accept();
			// The header promises 100 bytes but only four follow, so the download is left midway.
			s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\nhalf".getBytes());
			waitFor(() -> reader.findViewById(R.id.down_pb).getVisibility() == View.VISIBLE);
			// A linger time of 0 makes close reset the connection instead of ending it cleanly, so
			// the reader sees a broken download.
			s.setSoLinger(true, 0);
			s.close();
			waitFor(reader::isFinishing);
			ActivityController<DocumentActivity> again = Robolectric.buildActivity(DocumentActivity.class, open).setup();
			// A new screen for the same file offers the download again, which shows that the cut
			// transfer left no file behind.
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			// left while the download runs: the finished download opens nothing on the closed screen
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			try (Socket whole = cut.accept()) {
				again.get().onBackPressed();
				again.pause().stop().destroy();
				// This time the body matches Content-Length 4, so the download completes even
				// though its screen was already destroyed. The toast below is the only visible
				// result.
				whole.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4\r\n\r\nhalf".getBytes());
			}
			waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
		}
	}
}
