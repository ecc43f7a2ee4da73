/*
 * Stand-in for the JPush push service SDK's alias/tag callback, which can't be had here.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /** @param responseCode 0 on success */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
