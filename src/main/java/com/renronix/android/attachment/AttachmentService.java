/*
 * Uploads attachment files in the background. Each intent carries a file list plus the target URL,
 * token, file uuid and an optional type, and onHandleIntent posts each file in turn as a multipart
 * request. Image files are compressed before sending. Failures are only logged, so one failing
 * file does not stop the rest.
 */
package com.renronix.android.attachment;

import android.app.IntentService;
import android.content.Intent;

import com.github.kevinsawicki.http.HttpRequest;
import com.renronix.android.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 附件上传的IntentService,后台运行
 */
public class AttachmentService extends IntentService {
	public static final String EXTRA_FILES = "files";
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_ACCESS_TOKEN = "access_token";
	public static final String EXTRA_FILE_UUID = "fileuuid";
	public static final String EXTRA_TYPE = "type";

	/**
	 * Copied from the current intent before any upload; upload reads them, so they must be set
	 * first.
	 */
	private String url;
	private String accessToken;
	private String fileuuid;
	private String type;

	public AttachmentService() {
		super("AttachmentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LogUtils.D("AttachmentService 上传文件");
		this.accessToken = intent.getStringExtra(EXTRA_ACCESS_TOKEN);
		this.fileuuid = intent.getStringExtra(EXTRA_FILE_UUID);
		this.url = intent.getStringExtra(EXTRA_URL);
		this.type = intent.getStringExtra(EXTRA_TYPE);
		final ArrayList<FileInfo> files = intent
				.getParcelableArrayListExtra(EXTRA_FILES);
		if (files == null || files.isEmpty())
			return;
		for (FileInfo f : files)
			upload(f);
	}

	/**
	 * 上传文件
	 * 
	 * @param f
	 */
	private void upload(FileInfo f) {
		try {
			// Image entries are swapped for a compressed copy, and f.path now points to that copy.
			if (FileUtil.isImage(f.type)) {
				f.path = PictureUtil.compressImage(AttachmentService.this,
						f.path, f.name, 40);
			}
			HttpRequest request = HttpRequest.post(url);
			request.part("fileuuid", fileuuid);
			request.part("access_token", accessToken);
			// The type part is sent only when the intent supplied one.
			if (type != null) {
				request.part("type", type);
			}
			request.part("file", f.name, f.type, new File(f.path));
			if (request.ok()) {
				LogUtils.E("文件上传成功");
			} else {
				LogUtils.E("文件上传失败");
			}
		} catch (Exception e) {
			LogUtils.E("上传文件失败", e);
		}

	}
}
