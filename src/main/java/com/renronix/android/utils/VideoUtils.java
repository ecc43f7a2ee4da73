/*
 * Reads a whole file into memory and returns its bytes as Base64 text, or null when the file
 * cannot be opened or read; the stream is closed in every case.
 */
package com.renronix.android.utils;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class VideoUtils {
    public static String videoToString(String path) {
        BufferedInputStream inputStream = null;
        ByteArrayOutputStream baos;
        try {
            File video = new File(path);
            inputStream = new BufferedInputStream(new FileInputStream(video));
            baos = new ByteArrayOutputStream();
            // 缓冲区不能为空，否则 read 一直返回 0
            byte[] buffer = new byte[Math.max(inputStream.available(), 1024)];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            // Base64.DEFAULT inserts line breaks into the output, so receivers must accept wrapped
            // text.
            return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            LogUtils.E("读取视频出现异常",e);
        }finally {
            if(inputStream!=null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
