package com.xtremelabs.nyko;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
