/*
 * Formats dates to strings and parses strings back with fixed patterns in the China locale,
 * returning null instead of failing on null input or unparseable text.
 */
package com.renronix.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static String formatH(Date date) {

        return formatP(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatD(Date date) {

        return formatP(date, "yyyy-MM-dd");
    }

    public static String formatP(Date date, String pattern) {
        if (date == null) {
            return null;
        } else {
            // A new formatter is made on each call, since SimpleDateFormat keeps mutable state and
            // is not safe to share across threads.
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
            return sdf.format(date);
        }
    }

    public static Date stringToDate(String str) {

        return stringToDate(str, "yyyy-MM-dd");
    }

    public static Date stringToDate(String str, String pattern) {
        Date date = null;
        if (str != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
            try {
                // Text that does not match the pattern throws ParseException, which is swallowed,
                // so date stays null.
                date = sdf.parse(str);
            } catch (ParseException e) {

            }
        }
        return date;
    }
}
