/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), which can't be had
 * here. There is no analytics service: it does nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    /** Called before the app exits, to save the session. A no-op here. */
    public static void onKillProcess(Context context) {
    }
}
