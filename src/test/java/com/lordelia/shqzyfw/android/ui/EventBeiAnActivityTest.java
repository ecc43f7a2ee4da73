/*
 * Tests the screen that opens a filed event record, edits it, manages its attachments, and reports
 * or deletes it. Records are set up on the server directly. Files are posted over HTTP under a
 * file UUID, and event/add with if_record 1 files a record holding them. ask then reads back what
 * the screen changed. open starts the screen with detail_id and waits for its dialog to close, and
 * freshCroutons drops Crouton's manager so the next message gets a new one. The failure tests stop
 * the server between steps to check the errors shown and the data kept.
 */
package com.lordelia.shqzyfw.android.ui;

import static com.lordelia.shqzyfw.android.ui.EventAddActivityTest.ask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.github.kevinsawicki.http.HttpRequest;
import com.lordelia.shqzyfw.android.AppTestBase;
import com.lordelia.shqzyfw.android.R;
import com.renronix.android.attachment.AttachmentService;
import com.renronix.android.attachment.FileInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventBeiAnActivityTest extends AppTestBase {

	/** A text file on the device, as the attachment chooser hands it on. */
	static FileInfo txt(String name, String text) throws Exception {
		// Written as UTF-8 into the cache dir. The FileInfo carries the path, the given name and
		// text/plain.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return new FileInfo(f.getPath(), name, "text/plain");
	}

	/** Opens the filed record as a row of the filed list does, and waits for its form. */
	static EventBeiAnActivity open(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventBeiAnActivity.class).putExtra("detail_id", id);
		EventBeiAnActivity record = Robolectric.buildActivity(EventBeiAnActivity.class, intent).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return record;
	}

	/** Drops Crouton's queue manager, as in a fresh process: the manager is made on the thread that shows the first crouton. */
	static void freshCroutons() throws Exception {
		// INSTANCE is reached by reflection and needs setAccessible. Setting it to null makes the
		// next crouton build a new manager.
		Field manager = Class.forName("de.keyboardsurfer.android.widget.crouton.Manager").getDeclaredField("INSTANCE");
		manager.setAccessible(true);
		manager.set(null, null);
	}

	@Test
	public void loadsDeletesAndAddsAttachmentsThenReportsTheRecord() throws Exception {
		EventAddActivityTest.loginWithBaseData();
		// The token saved by login lets the direct event/add call act as this user.
		String token = prefs.getString("access_token", null);
		// Both files go under the UUID u-record, which event/add then links to the new record.
		for (FileInfo f : new FileInfo[] {txt("照片说明.txt", "一"), txt("补充说明.txt", "二")}) {
			// code() sends the request and blocks for the response status.
			HttpRequest.post("http://127.0.0.1:9191/mshqwggl/api/file/upload").part("fileuuid", "u-record")
					.part("file", f.name, f.type, new File(f.path)).code();
		}
		// if_record 1 files it as a record. The reply's msg is the new record's id, and type 03 is
		// shown below as its event type text.
		String id = (String) ask(server, "event/add", "access_token", token, "if_record", "1", "title", "乱贴广告",
				"content", "单元门乱贴小广告", "address", "东门社区7栋", "type", "03", "latitude", "32.1",
				"longitude", "118.2", "fileuuid", "u-record").get("msg");
		EventBeiAnActivity record = open(id);
		assertEquals("乱贴广告", ((EditText) record.findViewById(R.id.add_corritor_title)).getText().toString());
		assertTrue(shows(record, "矛盾纠纷") && shows(record, "32.1,118.2") && shows(record, "东门社区7栋"));

		GridView files = (GridView) record.findViewById(R.id.gridView);
		// The two uploaded files make two grid cells.
		assertEquals(2, files.getCount());
		// Long-pressing position 0 and confirming deletes the first file on the server, leaving
		// only the second.
		files.getOnItemLongClickListener().onItemLongClick(files, null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> files.getCount() == 1);
		Map<?, ?> info = (Map<?, ?>) ask(server, "event/beian_detail", "id", id).get("info");
		assertEquals("补充说明.txt", ((Map<?, ?>) ((List<?>) info.get("fileList")).get(0)).get("name"));

		record.findViewById(R.id.add_corritor_add_attach).performClick();
		ArrayList<FileInfo> added = new ArrayList<>();
		added.add(txt("现场补拍.txt", "三"));
		// The chooser result is delivered by hand, with one new file under the files extra.
		shadowOf(record).receiveResult(shadowOf(record).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("files", added));
		assertTrue(shows(record, "已选1个附件"));
		record.findViewById(R.id.add_corritor_accept).performClick();
		// Reporting the record finishes the screen. The upload service is then run by hand.
		waitFor(() -> record.isFinishing());
		Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildIntentService(AttachmentService.class, upload).create().handleIntent();
		Map<?, ?> event = ask(server, "event/event_detail", "id", id);
		// The event now has one process entry and two files: the one kept plus the one added.
		assertEquals(1, ((List<?>) event.get("proList")).size());
		assertEquals(2, ((List<?>) ((Map<?, ?>) event.get("info")).get("fileList")).size());
	}

	@Test
	public void anEmptyTitleIsRefusedThenTheRecordIsFiledAgain() {
		EventAddActivityTest.loginWithBaseData();
		// Record 1003 already exists in the server's data.
		EventBeiAnActivity record = open("1003");
		EditText title = (EditText) record.findViewById(R.id.add_corritor_title);
		title.setText("");
		record.findViewById(R.id.add_corritor_records).performClick();
		// An empty title is refused on the field with this message.
		assertEquals("事件标题不能为空..", title.getError().toString());
		title.setText("沿街摊点已劝离");
		record.findViewById(R.id.add_corritor_records).performClick();
		waitFor(() -> record.isFinishing());
		Map<?, ?> info = (Map<?, ?>) ask(server, "event/beian_detail", "id", "1003").get("info");
		assertEquals("沿街摊点已劝离", info.get("title"));
		// The event type stays as stored in the record.
		assertEquals("环境卫生", info.get("eventType"));
	}

	@Test
	public void deletesTheRecord() {
		EventAddActivityTest.loginWithBaseData();
		EventBeiAnActivity record = open("1003");
		// The delete menu item is found by its title text.
		find(record.getWindow().getDecorView(), record.getString(R.string.menu_beian_delete)).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> record.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
		// Once deleted, the detail route answers code 404.
		assertEquals("404", ask(server, "event/beian_detail", "id", "1003").get("code"));
	}

	@Test
	public void submitAndDeleteShowTheirFailureWhenTheServerIsDown() throws Exception {
		EventAddActivityTest.loginWithBaseData();
		EventBeiAnActivity record = open("1003");
		// With the server stopped, both the submit and the delete must fail.
		server.stop();
		// The manager is reset before each action, so its failure crouton is shown afresh.
		freshCroutons();
		record.findViewById(R.id.add_corritor_accept).performClick();
		waitFor(() -> shows(record, "采集失败"));
		freshCroutons();
		find(record.getWindow().getDecorView(), record.getString(R.string.menu_beian_delete)).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shows(record, "无法连接服务器"));
		// A failed delete keeps the screen open.
		assertTrue(!record.isFinishing());
	}

	/** A file that the server cannot delete, being down or having no such file any more, stays in the grid. */
	@Test
	public void anAttachmentTheServerDidNotDeleteStays() throws Exception {
		EventAddActivityTest.loginWithBaseData();
		FileInfo f = txt("现场说明.txt", "一");
		HttpRequest.post("http://127.0.0.1:9191/mshqwggl/api/file/upload").part("fileuuid", "u-keep")
				.part("file", f.name, f.type, new File(f.path)).code();
		EventBeiAnActivity record = open((String) ask(server, "event/add", "access_token", prefs.getString("access_token", null),
				"if_record", "1", "title", "乱贴广告", "content", "单元门乱贴", "address", "7栋", "type", "03", "fileuuid", "u-keep").get("msg"));
		GridView files = (GridView) record.findViewById(R.id.gridView);
		// Each run long-presses position 0, confirms, and expects the grid still to hold its one
		// file.
		Runnable deleteFirst = () -> {
			files.getOnItemLongClickListener().onItemLongClick(files, null, 0, 0);
			shadowOf(Looper.getMainLooper()).idle();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The dialog closing marks the delete reply as handled.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(1, files.getCount());
		};
		server.stop();
		deleteFirst.run();
		server.start();
		// The file's id is the text after file_url= in the grid item's path. Deleting it on the
		// server first means the screen's delete finds no such file.
		ask(server, "file/delete", "id", ((FileInfo) files.getItemAtPosition(0)).path.split("file_url=")[1]);
		deleteFirst.run();
		// The missing-file message is shown instead of the file being removed.
		assertTrue(shows(record, "文件不存在"));
	}
}
