/*
 * Shrinks an image file before upload: reads only its size, picks a power-of-two sample rate from
 * it, decodes at that rate and writes a JPEG copy into the compress directory under the given
 * name.
 */
package com.renronix.android.attachment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renronix.android.utils.SDCardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前压缩图片
 */
public class PictureUtil {
	/** 压缩后图片的最大边长 */
	private static final int MAX_SIZE = 1280;

	/**
	 * 把图片缩小到最长边不超过MAX_SIZE，按quality压缩成JPEG，存到缓存目录
	 *
	 * @return 压缩后的文件路径
	 */
	public static String compressImage(Context context, String path, String name, int quality)
			throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no bitmap is
		// returned.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, MAX_SIZE, MAX_SIZE);
		options.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(path, options);
		// An unreadable file decodes to null and is reported as IOException.
		if (bm == null)
			throw new IOException("无法读取图片：" + path);
		File out = new File(SDCardUtils.getDir(context, "compress"), name);
		FileOutputStream fos = new FileOutputStream(out);
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		} finally {
			// Stream closed and bitmap freed even when compress throws.
			fos.close();
			bm.recycle();
		}
		return out.getPath();
	}

	/**
	 * 计算采样率（2的幂），使解码后的宽高都不超过reqWidth、reqHeight
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Doubles until both sides fit, using integer division: 4000x3000 against 1280 tries 1,
		// then 2 (2000 > 1280), then 4 (1000x750), so 4 is returned.
		while (options.outWidth / inSampleSize > reqWidth
				|| options.outHeight / inSampleSize > reqHeight)
			inSampleSize *= 2;
		return inSampleSize;
	}
}
