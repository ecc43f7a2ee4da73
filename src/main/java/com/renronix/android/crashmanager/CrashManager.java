/*
 * Records the Android release, device model and manufacturer, and the app's version code and
 * package name in package-private static fields, which ExceptionHandler reads when it writes a
 * crash log. registerHandler installs an ExceptionHandler as the default uncaught-exception
 * handler for the process, chaining whatever handler was there before, and schedules a one-off
 * task five seconds later. init must run first, because registerHandler passes on the context that
 * init stored.
 */
package com.renronix.android.crashmanager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.renronix.android.utils.LogUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 异常管理类
 *
 */
public class CrashManager {

    /**
     * These stay null until init runs. APP_VERSION and APP_PACKAGE also stay null if the package
     * lookup fails, and the crash log then shows "null" for them.
     */
    static String ANDROID_VERSION;
    static String PHONE_MODEL;
    static String PHONE_MANUFACTURER;
    static String APP_VERSION;
    static String APP_PACKAGE;

    private static CrashManager mInstance;
    private static Context mContext;

    private CrashManager() {
    }

    /**
     * The instance is created only once, but every call replaces the stored context and refreshes
     * all the fields.
     */
    public static CrashManager init(Context context) {
        if (mInstance == null) {
            mInstance = new CrashManager();
        }

        mContext = context;
        ANDROID_VERSION = Build.VERSION.RELEASE;
        PHONE_MODEL = Build.MODEL;
        PHONE_MANUFACTURER = Build.MANUFACTURER;

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // For example, versionCode 12 is stored as "12".
            CrashManager.APP_VERSION = "" + packageInfo.versionCode;
            CrashManager.APP_PACKAGE = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return mInstance;
    }

    public void registerHandler() {
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();

        // Skipping an existing ExceptionHandler stops repeated calls from chaining a second
        // handler onto the first.
        if (!(currentHandler instanceof ExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(currentHandler, mContext));
        }

        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.schedule(new UploadCrachLogTask(), 5, TimeUnit.SECONDS);
        // The scheduled task still runs; the thread ends after it.
        scheduledExecutorService.shutdown();
    }

    private static class UploadCrachLogTask implements Runnable {

        @Override
        public void run() {
            LogUtils.E("上传日志功能未实现");
        }

    }


}
