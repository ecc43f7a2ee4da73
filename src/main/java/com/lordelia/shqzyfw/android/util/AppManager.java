/*
 * Process-wide singleton keeping the started activities on a stack. BaseActivity adds each one in
 * onCreate and removes it in onDestroy. exitApp finishes every activity not already finishing,
 * then clears the stack.
 */
package com.lordelia.shqzyfw.android.util;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 界面栈管理，退出应用时关闭所有界面
 */
public class AppManager {
	private static AppManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 退出应用：关闭所有界面
	 */
	public void exitApp(Context context) {
		for (Activity activity : activityStack) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared so removeActivity calls from the later onDestroy callbacks find nothing left.
		activityStack.clear();
	}
}
