/*
 * Lets the user gather attachments by taking a photo, recording video, recording or picking audio,
 * or picking pictures, and shows them in a grid where a long press offers deletion. Each source is
 * started with startActivityForResult under its own request code. onActivityResult then appends
 * the returned or pending file to the shared list and refreshes the grid. Pressing back returns
 * the whole list to the caller under "files".
 */
package com.renronix.android.attachment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.renronix.android.R;
import com.renronix.android.fragment.DeleteFileDialog;
import com.renronix.android.utils.DateUtils;
import com.renronix.android.utils.SDCardUtils;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * 1.图片（拍照，从相册里面选择） 2.视频（拍摄）3.音频（录制）
 */
public class MediaChooserActivity extends FragmentActivity {
	/**
	 * Request codes that onActivityResult uses to tell which source returned; any other code goes
	 * to the superclass.
	 */
	public static final int REQUEST_PICK_PICTURE = 2001;
	public static final int REQUEST_CAPTURE_PICTURE = 2002;
	public static final int REQUEST_PICK_AUDIO = 2003;
	public static final int REQUEST_CAPTURE_VIDEO = 2004;
	/**
	 * Starts with any files passed in under "files" (or those saved before the activity was
	 * recreated) and is handed back under the same key on back press.
	 */
	private ArrayList<FileInfo> files = new ArrayList<FileInfo>();
	private LocalAttachmentGridAdapter mGridAdapter;
	/**
	 * Output file of the capture in progress: set when the camera or video app is launched, and
	 * added to the list only if that app reports success.
	 */
	private FileInfo temp;

	/**
	 * Files passed in by the caller, replaced by the saved list when the activity is recreated.
	 */
	ArrayList<FileInfo> extraFiles;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attachment);
		extraFiles = getIntent().getParcelableArrayListExtra("files");
		// The saved list already holds additions and deletions, so it replaces the caller's extra
		// rather than adding to it, and nothing is added twice.
		if (savedInstanceState != null) {
			extraFiles = savedInstanceState.getParcelableArrayList("files");
			temp = savedInstanceState.getParcelable("temp");
		}
		if (extraFiles != null && !extraFiles.isEmpty())
			files.addAll(extraFiles);
		GridView gridView = (GridView) findViewById(R.id.gridView);
		mGridAdapter = new LocalAttachmentGridAdapter(files, this);
		gridView.setAdapter(mGridAdapter);
		// A long press opens a delete dialog; removal happens in its callback, which edits the
		// list and refreshes the grid.
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				final FileInfo file = (FileInfo) arg0.getItemAtPosition(arg2);
				DeleteFileDialog f = DeleteFileDialog.newInstance(file,
						new DeleteFileDialog.DeleteListener() {

							@Override
							public void onDelete(FileInfo file) {
								// Removes the first entry equal to the given file.
								files.remove(file);
								mGridAdapter.notifyDataSetChanged();
							}
						});
				f.show(getSupportFragmentManager(), "DeleteFileDialog");
				// Returning true consumes the long press so no item click follows.
				return true;
			}
		});

		Button btnCaptureAudio = (Button) findViewById(R.id.btn_capture_audio);
		Button btnCapturePicture = (Button) findViewById(R.id.btn_capture_picture);
		Button btnCaptureVideo = (Button) findViewById(R.id.btn_capture_video);
		Button btnPickPicture = (Button) findViewById(R.id.btn_pick_picture);
		btnCaptureAudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				captureAudio();
			}
		});

		btnCapturePicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				capturePicture();
			}
		});

		btnCaptureVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				captureVideo();
			}
		});

		btnPickPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickPicture();
			}
		});
	}

	/**
	 * 拍照
	 */
	protected void capturePicture() {
		File dir = SDCardUtils.getCameraDir(this);
		String name = "IMG_" + DateUtils.formatP(new Date(), "yyyyMMdd_HHmmss")
				+ ".jpg";
		File imgOut = new File(dir, name);
		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri = Uri.fromFile(imgOut);
		// The camera app writes the photo straight to this file, so no data is needed in the
		// result.
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(imageCaptureIntent, REQUEST_CAPTURE_PICTURE);
		// Records the expected output so onActivityResult can add it on success.
		temp = new FileInfo(uri.getPath(), name, "image/jpeg");
	}

	/**
	 * 拍摄视频
	 */
	protected void captureVideo() {
		Intent videoRecordIntent = new Intent(
				MediaStore.ACTION_VIDEO_CAPTURE);
		// First checks that some app handles video capture; if none does, an alert is shown and
		// temp is left unchanged.
		if (videoRecordIntent.resolveActivity(getPackageManager()) != null) {
			File dir = SDCardUtils.getVideoDir(this);
			String name = "VIDEO_"
					+ DateUtils.formatP(new Date(), "yyyyMMdd_HHmmss") + ".mp4";
			File videoOut = new File(dir, name);
			Uri uri = Uri.fromFile(videoOut);
			videoRecordIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(videoRecordIntent, REQUEST_CAPTURE_VIDEO);
			temp = new FileInfo(uri.getPath(), name, "video/mp4");// TODO 需要获取视频的时准确格式
		} else {
			Crouton.showText(this, "无可用的系统录像设备", Style.ALERT);
		}
	}

	/**
	 * 选择图片
	 */
	protected void pickPicture() {
		Intent intent = new Intent(this, ImgFileListActivity.class);
		startActivityForResult(intent, REQUEST_PICK_PICTURE);
	}

	/**
	 * 录制语音
	 */
	protected void captureAudio() {
		try {
			Intent intent = new Intent("android.provider.MediaStore.RECORD_SOUND");
			// With no recorder app, falls back to a GET_CONTENT picker for audio/amr; any launch
			// failure shows an alert.
			if (intent.resolveActivity(getPackageManager()) == null)// 若无合适的语音录制app
			{
				intent = new Intent("android.intent.action.GET_CONTENT");
				intent.setType("audio/amr");
			}
			startActivityForResult(intent, REQUEST_PICK_AUDIO);
		} catch (Exception e) {
			Crouton.showText(this, "无可用的系统录音设备", Style.ALERT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		FileInfo file;
		switch (requestCode) {
		case REQUEST_PICK_PICTURE:// 图库选择图片
			if (resultCode == RESULT_OK && data != null) {
				// Reads the selection from the "files" extra, logs each entry's fields, then
				// appends all of them.
				ArrayList<FileInfo> list = data.getExtras().getParcelableArrayList("files");
				for (int i = 0; i < list.size(); i++) {
					Log.d("vivi", "name======" + list.get(i).name);
					Log.d("vivi", "path======" + list.get(i).path);
					Log.d("vivi", "type======" + list.get(i).type);
				}
				files.addAll(list);
				mGridAdapter.notifyDataSetChanged();
			}
			break;
		case REQUEST_CAPTURE_PICTURE:// 拍照
			// Only the result code is checked, because the photo is already at temp's path.
			if (resultCode == RESULT_OK)
			{
				files.add(temp);
				mGridAdapter.notifyDataSetChanged();
			}
			break;
		case REQUEST_CAPTURE_VIDEO:// 视频采集
			if (resultCode == RESULT_OK)
			{
				files.add(temp);
				mGridAdapter.notifyDataSetChanged();
			}
			break;
		case REQUEST_PICK_AUDIO:
			if (resultCode == RESULT_OK && data != null) {
				// The recorded or chosen audio comes back as a uri in data and is converted to a
				// FileInfo before it is added.
				Uri uri = data.getData();
				file = AttachmentUtil.getAudioInfo(this, uri);
				files.add(file);
				mGridAdapter.notifyDataSetChanged();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The activity may be recreated while the camera or recorder app is in front: keep the
		// chosen files and the pending capture.
		outState.putParcelableArrayList("files", files);
		outState.putParcelable("temp", temp);
	}

	@Override
	public void onBackPressed() {
		// Back always reports RESULT_OK with the full current list, including files passed in at
		// the start.
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("files", files);
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		// setResult has to come before super.onBackPressed, which finishes the activity.
		setResult(RESULT_OK, mIntent);
		super.onBackPressed();
	}
}
