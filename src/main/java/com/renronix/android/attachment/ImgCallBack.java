/*
 * Callback that receives a bitmap together with its target ImageView.
 */
package com.renronix.android.attachment;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
	void resultImgCall(ImageView imageView, Bitmap bm);
}
