/*
 * Two string helpers: a blank test and comma joining.
 */
package com.renronix.android.utils;

public class StringUtil {
    /**
     * null、空串或只有空白字符时为true
     */
    public static boolean isNull(String s) {
        // trim drops every character up to the space, so only tabs or newlines also count as
        // blank.
        return s == null || s.trim().length() == 0;
    }

    /**
     * 用逗号拼接，如{"1","2"}得到"1,2"
     */
    public static String pinjie(String[] array) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            // A null element is written as "null"; an empty array gives "".
            sb.append(array[i]);
        }
        return sb.toString();
    }
}
