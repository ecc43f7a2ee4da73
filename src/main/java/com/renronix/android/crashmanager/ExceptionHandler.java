/*
 * Writes a crash log for an uncaught exception, then hands the exception on to the handler that
 * was the default before it. The log goes into the crash directory given by SDCardUtils. It starts
 * with a header of package, version, Android release, manufacturer, model and time, taken from
 * CrashManager's static fields, and ends with the full stack trace.
 */
package com.renronix.android.crashmanager;

import android.content.Context;

import com.renronix.android.utils.DateUtils;
import com.renronix.android.utils.SDCardUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;

/**
 * 异常捕捉
 *
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Context mContext;
    private Thread.UncaughtExceptionHandler previousHandler;

    public ExceptionHandler(Thread.UncaughtExceptionHandler previousHandler, Context context) {
        this.previousHandler = previousHandler;
        mContext = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exeption) {
        final String currentTime = DateUtils.formatH(new Date());
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        // The trace is rendered to a string in memory before any file is opened.
        exeption.printStackTrace(printWriter);

        try {
            // The millisecond suffix keeps two crashes on the same day in separate files.
            String logName = "crash-" + DateUtils.formatD(new Date()) + "-" + System.currentTimeMillis() + ".log";
            File dir = SDCardUtils.getCrashDir(mContext);
            File logFile = new File(dir, logName);
            BufferedWriter write = new BufferedWriter(new FileWriter(logFile));
            write.write("Package: " + CrashManager.APP_PACKAGE + "\n");
            write.write("Version: " + CrashManager.APP_VERSION + "\n");
            write.write("Android: " + CrashManager.ANDROID_VERSION + "\n");
            write.write("Manufacturer: " + CrashManager.PHONE_MANUFACTURER + "\n");
            write.write("Model: " + CrashManager.PHONE_MODEL + "\n");
            write.write("Date: " + currentTime + "\n");
            write.write("\n");
            write.write(result.toString());
            write.flush();
            write.close();

        } catch (Exception e) {
        } finally {
            // This runs whether or not the write succeeded, because any exception while writing is
            // caught and dropped. The previous handler therefore always receives the original
            // thread and exception.
            previousHandler.uncaughtException(thread, exeption);
        }
    }

}
