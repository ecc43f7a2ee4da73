/*
 * Exposes one custom permission name as a string constant, nested under a permission class.
 */
package com.lordelia.shqzyfw.android;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.lordelia.shqzyfw.android.permission.JPUSH_MESSAGE";
    }
}
