package com.lordelia.shqzyfw.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
