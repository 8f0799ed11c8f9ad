package com.zenravik.c;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
