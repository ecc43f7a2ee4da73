/*
 * Tests event reporting and the attachment chooser, and holds helpers the other test classes
 * reuse. The helpers cover login with the base-data sync, direct calls on the server's back-end
 * object, voice input, JPEG files and a scripted run through MediaChooserActivity. The media store
 * is replaced by a ContentProvider registered under MediaStore.AUTHORITY, so the chooser's gallery
 * query and scan call answer from a given cursor. The report test fills the whole form, from type
 * and spoken fields through the map position to attachments. It then runs the upload service by
 * hand and checks what the server stored. The other tests cover recreating the chooser, phone
 * validation when filing a record, and replies of literal null.
 */
package com.lordelia.shqzyfw.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Looper;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordelia.shqzyfw.android.AppTestBase;
import com.lordelia.shqzyfw.android.BaiDuMapActivity;
import com.lordelia.shqzyfw.android.R;
import com.lordelia.shqzyfw.android.provider.SyncBaseDataService;
import com.renronix.android.attachment.AttachmentService;
import com.renronix.android.attachment.FileInfo;
import com.renronix.android.attachment.ImgFileListActivity;
import com.renronix.android.attachment.MediaChooserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.BackendServer;

public class EventAddActivityTest extends AppTestBase {

	/** Logs in as 张伟 and runs the base-data sync that the login starts, as the system would. */
	static void loginWithBaseData() {
		login("张伟", "13800138001");
		syncBaseData();
	}

	/**
	 * Takes the next started service, which must still be the sync that login started. It has to
	 * run before any other service is read from the queue.
	 */
	static void syncBaseData() {
		Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The IntentService runs synchronously, so the base data is in place when this returns.
		Robolectric.buildIntentService(SyncBaseDataService.class, sync).create().handleIntent();
	}

	/** Asks the back-end replacement directly: to set a case up, or for what the app's requests changed. */
	static Map<?, ?> ask(BackendServer server, String route, String... keyValues) {
		// keyValues alternate key and value, so ("id", "1004") gives {id=1004}. A repeated key
		// keeps its last value.
		Map<String, String> p = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			p.put(keyValues[i], keyValues[i + 1]);
		}
		// Calls the back-end object with the route, the parameters, an empty file list and the API
		// base path, then casts its reply to a map.
		return (Map<?, ?>) server.backend().call(route, p, List.of(), "http://127.0.0.1:9191/mshqwggl/api/");
	}

	/**
	 * Same call on this test's own server.
	 */
	Map<?, ?> ask(String route, String... keyValues) {
		return ask(server, route, keyValues);
	}

	/** Long-presses the field and says the words into the speech stand-in's dialog. */
	static void speak(Activity activity, int field, String words) {
		activity.findViewById(field).performLongClick();
		// The long press must show an alert dialog whose view is an EditText. Typing there and
		// confirming puts the words into the field.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(words);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Writes a JPEG at quality 90 into the cache dir, 3/4 as high as it is wide. Width 40 gives
	 * 40x30, and 2000 gives 2000x1500.
	 */
	static File file(String name, int width) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(width, width * 3 / 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** Picks a photo, a video, a sound and two pictures in the chooser, removes the last one and goes back. */
	static Intent chooseAttachments(MediaChooserActivity chooser) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// These two rows are the pictures the gallery lists when the media store is queried.
		MatrixCursor images = new MatrixCursor(new String[] {"_data", "_display_name", "mime_type"});
		images.addRow(new Object[] {file("a.jpg", 40).getPath(), "a.jpg", "image/jpeg"});
		images.addRow(new Object[] {file("b.jpg", 40).getPath(), "b.jpg", "image/jpeg"});
		mediaStore(images);
		chooser.findViewById(R.id.btn_capture_picture).performClick();
		// The camera intent names its output file in EXTRA_OUTPUT. A 2000-wide JPEG is moved there
		// before the result arrives, so the chooser finds a real photo.
		Intent camera = shadowOf(chooser).getNextStartedActivityForResult().intent;
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		file("photo.jpg", 2000).renameTo(photo);
		shadowOf(chooser).receiveResult(camera, Activity.RESULT_OK, null);

		// Registering an activity for ACTION_VIDEO_CAPTURE gives the video button something to
		// resolve. The package and class names need only exist for the lookup.
		ResolveInfo recorder = new ResolveInfo();
		recorder.activityInfo = new ActivityInfo();
		recorder.activityInfo.packageName = "camera";
		recorder.activityInfo.name = "camera.Video";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), recorder);
		chooser.findViewById(R.id.btn_capture_video).performClick();
		Intent video = shadowOf(chooser).getNextStartedActivityForResult().intent;
		// An empty file at the output path serves as the recorded video.
		new FileOutputStream(((Uri) video.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).close();
		shadowOf(chooser).receiveResult(video, Activity.RESULT_OK, null);

		chooser.findViewById(R.id.btn_capture_audio).performClick();
		Intent sound = shadowOf(chooser).getNextStartedActivityForResult().intent;
		// The sound arrives as a file URI in the result data, unlike the photo and video, which
		// are written to EXTRA_OUTPUT.
		shadowOf(chooser).receiveResult(sound, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("voice.amr", 4))));

		chooser.findViewById(R.id.btn_pick_picture).performClick();
		Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
		ImgFileListActivity gallery = Robolectric.buildActivity(ImgFileListActivity.class, pick).setup().get();
		// The gallery grid is the first child of the confirm button's parent, whose label counts
		// the chosen pictures starting at 0.
		GridView grid = (GridView) ((ViewGroup) find(gallery.getWindow().getDecorView(), "确定(0)").getParent()).getChildAt(0);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		// After positions 0 and 1 are picked, the label reads 2.
		find(gallery.getWindow().getDecorView(), "确定(2)").performClick();
		shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());

		GridView chosen = (GridView) chooser.findViewById(R.id.gridView);
		// Photo, video, sound and two pictures make 5.
		assertEquals(5, chosen.getAdapter().getCount());
		// Long-pressing position 4, the last picture, asks to remove it; confirming leaves 5 - 1 =
		// 4.
		chosen.getOnItemLongClickListener().onItemLongClick(chosen, null, 4, 4);
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, chosen.getAdapter().getCount());
		// Going back hands the chosen files over as the result that the caller receives.
		chooser.onBackPressed();
		return shadowOf(chooser).getResultIntent();
	}

	/**
	 * images may be null, as in the recreate test; every query returns it as given. Registering
	 * under MediaStore.AUTHORITY routes the resolver's media-store calls here.
	 */
	static void mediaStore(Cursor images) {
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		MediaStoreProvider store = new MediaStoreProvider(images);
		// attachInfo gives the provider its context and authority before it is registered.
		store.attachInfo(RuntimeEnvironment.getApplication(), media);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
	}

	/** The device's media store: its images, and the scan that a camera intent's file asks for. */
	static class MediaStoreProvider extends ContentProvider {
		final Cursor images;

		MediaStoreProvider(Cursor images) {
			this.images = images;
		}

		/**
		 * Answers any method by returning the arg path as a file URI under EXTRA_STREAM, as the
		 * scan result for the camera's output file.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		/**
		 * The URI, projection, selection and order are ignored.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return images;
		}

		public boolean onCreate() {
			return true;
		}

		/**
		 * getType, insert, delete and update do nothing and report nothing.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void reportsAnEventWithPositionVoiceAndAttachments() throws Exception {
		loginWithBaseData();
		Application app = RuntimeEnvironment.getApplication();
		EventAddActivity add = Robolectric.buildActivity(EventAddActivity.class).setup().get();
		Spinner type = (Spinner) add.findViewById(R.id.add_corritor_type);
		// Five event types are present after the base-data sync.
		assertEquals(5, type.getCount());
		// The entry at position 2 is stored as the event type checked at the end.
		type.setSelection(2);
		speak(add, R.id.add_corritor_title, "楼道堆放杂物");
		((EditText) add.findViewById(R.id.add_corritor_luru_tell)).setText("");
		speak(add, R.id.add_corritor_luru_tell, "13800138009");
		speak(add, R.id.add_corritor_describe, "3栋楼道堆满纸箱");

		add.findViewById(R.id.add_corritor_gps).performClick();
		Intent where = shadowOf(add).getNextStartedActivityForResult().intent;
		// Permission is granted after the map intent is taken and before the map activity is
		// built, so the map can read the simulated fix.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(32.5);
		here.setLongitude(118.25);
		shadowOf((LocationManager) app.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(here);
		BaiDuMapActivity map = Robolectric.buildActivity(BaiDuMapActivity.class, where).setup().get();
		find(map.getWindow().getDecorView(), "确定").performClick();
		shadowOf(add).receiveResult(where, Activity.RESULT_OK, shadowOf(map).getResultIntent());
		// The chosen position is shown as latitude,longitude.
		assertEquals("32.5,118.25", ((TextView) add.findViewById(R.id.add_corritor_gps_tv)).getText().toString());
		((EditText) add.findViewById(R.id.add_corritor_place)).setText("东门社区3栋");

		add.findViewById(R.id.add_corritor_add_attach).performClick();
		Intent choose = shadowOf(add).getNextStartedActivityForResult().intent;
		MediaChooserActivity chooser = Robolectric.buildActivity(MediaChooserActivity.class, choose).setup().get();
		shadowOf(add).receiveResult(choose, Activity.RESULT_OK, chooseAttachments(chooser));
		// Four attachments remain after the chooser removed one.
		assertTrue(shows(add, "已选4个附件"));

		add.findViewById(R.id.add_corritor_accept).performClick();
		waitFor(() -> add.isFinishing());
		// The sync was already consumed by loginWithBaseData, so the next started service must be
		// the attachment upload.
		Intent upload = shadowOf(app).getNextStartedService();
		assertEquals(AttachmentService.class.getName(), upload.getComponent().getClassName());
		Robolectric.buildIntentService(AttachmentService.class, upload).create().handleIntent();
		// The new event is read back as id 1004, waiting until its proList holds one entry.
		waitFor(() -> ((List<?>) ask("event/event_detail", "id", "1004").get("proList")).size() == 1);

		Map<?, ?> info = (Map<?, ?>) ask("event/event_detail", "id", "1004").get("info");
		assertEquals("楼道堆放杂物", info.get("title"));
		assertEquals("矛盾纠纷", info.get("eventType"));
		assertEquals("13800138009", info.get("peoplePhone"));
		assertEquals("3栋楼道堆满纸箱", info.get("desc"));
		assertEquals(32.5, info.get("latitude"));
		List<?> files = (List<?>) info.get("fileList");
		assertEquals(4, files.size());
		String photo = (String) ((Map<?, ?>) files.get(0)).get("path");
		// The 2000-wide photo is stored 1000 wide, so it was halved before upload.
		assertEquals(1000, BitmapFactory.decodeStream(new URL(photo).openStream()).getWidth());
		// Index 3 is a.jpg, the first picked picture, after the photo, video and sound.
		assertEquals("a.jpg", ((Map<?, ?>) files.get(3)).get("name"));
	}

	/** The chooser is recreated while the camera is in front: the photo and the file chosen before both stay. */
	@Test
	public void chooserRecreatedBehindTheCameraKeepsItsFiles() {
		// No gallery images are needed, but the provider still has to answer the scan call for the
		// camera file.
		mediaStore(null);
		ActivityController<MediaChooserActivity> chooser = Robolectric.buildActivity(MediaChooserActivity.class).setup();
		chooser.get().findViewById(R.id.btn_capture_audio).performClick();
		Intent sound = shadowOf(chooser.get()).getNextStartedActivityForResult().intent;
		shadowOf(chooser.get()).receiveResult(sound, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/voice.amr")));
		chooser.get().findViewById(R.id.btn_capture_picture).performClick();
		Intent camera = shadowOf(chooser.get()).getNextStartedActivityForResult().intent;
		// The chooser is recreated while the camera result is pending, so that result reaches the
		// new instance.
		chooser.recreate();
		shadowOf(chooser.get()).receiveResult(camera, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		chooser.get().onBackPressed();
		List<FileInfo> files = shadowOf(chooser.get()).getResultIntent().getParcelableArrayListExtra("files");
		// The sound chosen before the recreate comes first, and the camera file second.
		assertEquals("voice.amr", files.get(0).name);
		assertEquals(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), files.get(1).path);
	}

	@Test
	public void badPhoneIsRefusedThenTheEventIsFiledAsARecord() {
		loginWithBaseData();
		EventAddActivity add = Robolectric.buildActivity(EventAddActivity.class).setup().get();
		((EditText) add.findViewById(R.id.add_corritor_title)).setText("井盖缺失");
		((EditText) add.findViewById(R.id.add_corritor_describe)).setText("西门路口井盖缺失");
		((EditText) add.findViewById(R.id.add_corritor_place)).setText("西门路口");
		EditText phone = (EditText) add.findViewById(R.id.add_corritor_luru_tell);
		phone.setText("12345");
		// Filing with phone 12345 is refused on the field, and the screen stays open.
		add.findViewById(R.id.add_corritor_records).performClick();
		assertEquals("不合法", phone.getError().toString());
		assertTrue(!add.isFinishing());
		phone.setText("13800138001");
		add.findViewById(R.id.add_corritor_records).performClick();
		waitFor(() -> add.isFinishing());
		// The filed record is read back as id 1004 from the filed-record route.
		assertEquals("井盖缺失", ((Map<?, ?>) ask("event/beian_detail", "id", "1004").get("info")).get("title"));
	}

	@Test
	public void aReplyThatHoldsNoMessageIsAFailureNotACrash() throws Exception {
		loginWithBaseData();
		// Every route answers status 200 with the literal JSON null, so adding the event fails.
		answerAll(200, path -> "null");
		EventAddActivity add = Robolectric.buildActivity(EventAddActivity.class).setup().get();
		((EditText) add.findViewById(R.id.add_corritor_title)).setText("井盖缺失");
		((EditText) add.findViewById(R.id.add_corritor_describe)).setText("西门路口井盖缺失");
		((EditText) add.findViewById(R.id.add_corritor_place)).setText("西门路口");
		add.findViewById(R.id.add_corritor_accept).performClick();
		waitFor(() -> shows(add, "采集失败"));
		// the event is taken, the report's reply holds no message
		answerAll(200, path -> path.endsWith("event/add") ? "{\"code\":\"200\",\"msg\":\"1004\"}" : "null");
		add.findViewById(R.id.add_corritor_accept).performClick();
		// The screen must finish and close its dialog rather than crash.
		waitFor(() -> add.isFinishing() && !ShadowDialog.getLatestDialog().isShowing());
	}
}
