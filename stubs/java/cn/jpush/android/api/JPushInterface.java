/*
 * Stand-in for the JPush push service SDK (cn.jpush.android.api.JPushInterface), which can't be
 * had here. There is no push server: setAlias only remembers the alias and reports success.
 * The push receiver reads the broadcast action and extras named below.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    /** Broadcast action of a custom message. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** String extra: the custom message's content. */
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    /** String extra: the custom message's extra fields, as JSON. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    /** Remembers the alias (preferences file "jpush", key "alias") and reports 0 (success). */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit()
                .putString("alias", alias).commit();
        if (callback != null) {
            callback.gotResult(0, alias, null);
        }
    }
}
