/*
 * Hands out named subdirectories of the app's own files area, creating them as needed; the four
 * named getters are shortcuts for getDir.
 */
package com.renronix.android.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 应用的文件目录：有SD卡时在SD卡的应用目录下，否则在应用内部的files目录下；目录不存在时创建
 */
public class SDCardUtils {

    public static File getCameraDir(Context context) {
        return getDir(context, "camera");
    }

    public static File getVideoDir(Context context) {
        return getDir(context, "video");
    }

    public static File getCrashDir(Context context) {
        return getDir(context, "crash");
    }

    public static File getDocumentDir(Context context) {
        return getDir(context, "document");
    }

    public static File getDir(Context context, String name) {
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // This can still be null while storage reports mounted, which the fallback to internal
            // storage below covers.
            base = context.getExternalFilesDir(null);
        }
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, name);
        // mkdirs also creates missing parents and does nothing when the directory already exists.
        dir.mkdirs();
        return dir;
    }
}
