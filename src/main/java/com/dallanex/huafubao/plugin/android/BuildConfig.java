package com.dallanex.huafubao.plugin.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
