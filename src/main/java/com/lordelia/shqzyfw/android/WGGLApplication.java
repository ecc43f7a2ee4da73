/*
 * Initialises logging, registers the crash handler and sets up the image loader with its default
 * configuration once, when the application starts.
 */
package com.lordelia.shqzyfw.android;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renronix.android.crashmanager.CrashManager;
import com.renronix.android.utils.LogUtils;

public class WGGLApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.init(this);
		// 异常捕获
		CrashManager.init(this).registerHandler();
		// 图片加载
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
