/*
 * Helpers that sort attachments by MIME type string and by file-name extension. The prefix checks
 * compare case-insensitively and return false for null or for strings shorter than five
 * characters.
 */
package com.renronix.android.attachment;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

public class FileUtil {
	/**
	 * 获得附件文件类型
	 * 
	 * @param context
	 * @param uri
	 * @return
	 */
	public static String getTypeFromUri(Context context, Uri uri) {
		ContentResolver cR = context.getContentResolver();
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		// Asks the content resolver for the uri's MIME type and maps it to an extension, such as
		// image/jpeg to jpg, so the result is not a MIME type.
		return mime.getExtensionFromMimeType(cR.getType(uri));
	}

	public static boolean isImage(String type) {
		return type != null && type.length() >= 5
				&& type.substring(0, 5).equalsIgnoreCase("image");
	}

	public static boolean isVideo(String type) {
		return type != null && type.length() >= 5
				&& type.substring(0, 5).equalsIgnoreCase("video");
	}

	public static boolean isAudio(String type) {
		return type != null && type.length() >= 5
				&& type.substring(0, 5).equalsIgnoreCase("audio");
	}

	public static boolean isTxt(String type) {
		return type != null && type.length() >= 5
				&& type.substring(0, 4).equalsIgnoreCase("text");
	}

	public static boolean isExcel(String type) {
		// Unlike the other checks, this one matches "excel" anywhere in the type and is
		// case-sensitive.
		return type != null && type.length() >= 5 && type.contains("excel");
	}

	// 读取当前获取到文件的后缀名
	public static String getExtension(String path) {
		// A name without a dot yields the whole name, since lastIndexOf returns -1 and the
		// substring starts at 0.
		return path == null ? "" : path.substring(path.lastIndexOf(".") + 1);
	}

	public static boolean isDoc(String hzm) {
		return "doc".equalsIgnoreCase(hzm) || "docx".equalsIgnoreCase(hzm);
	}
}
