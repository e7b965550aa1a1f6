package com.bralavio;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
