/*
 * Helpers that build thumbnails and audio attachment info. getImageThumbnail decodes an image in
 * two passes: first only its bounds, then a subsampled decode, center-cropped to width x height.
 * getVideoThumbnail crops a platform-made video frame the same way. getAudioInfo starts from the
 * URI's path and last segment. For content URIs it replaces them with the DATA and DISPLAY_NAME
 * columns of the first row, and it falls back to audio/amr when no type resolves.
 */
package com.renronix.android.attachment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

public class AttachmentUtil {
	/**
	 * 获取图片缩略图，图片按比例缩放后居中裁剪为width*height，读不出时返回null
	 */
	public static Bitmap getImageThumbnail(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Only fills in the image size in options; no pixels are loaded.
		BitmapFactory.decodeFile(path, options);
		// The sample size is computed against twice the target size before the real decode.
		options.inSampleSize = PictureUtil.calculateInSampleSize(options, width * 2, height * 2);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null)
			return null;
		// The decoded bitmap is recycled once the crop is made, unless it is the returned bitmap
		// itself.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * 获取视频缩略图
	 *
	 * @param kind MediaStore.Video.Thumbnails.MINI_KIND或MICRO_KIND
	 */
	public static Bitmap getVideoThumbnail(String path, int width, int height, int kind) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
		if (bitmap == null)
			return null;
		return ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * 由录音或选择的音频的uri得到附件信息
	 */
	public static FileInfo getAudioInfo(Context context, Uri uri) {
		String path = uri.getPath();
		String name = uri.getLastPathSegment();
		// Resolved before the query; when it is null the type falls back to audio/amr.
		String type = context.getContentResolver().getType(uri);
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int i = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
					// getColumnIndex returns -1 when the provider lacks the column, and the
					// URI-derived value is kept.
					if (i != -1 && cursor.getString(i) != null)
						path = cursor.getString(i);
					i = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
					if (i != -1 && cursor.getString(i) != null)
						name = cursor.getString(i);
				}
				// Closed whether or not a row was found.
				cursor.close();
			}
		}
		return new FileInfo(path, name, type == null ? "audio/amr" : type);
	}
}
