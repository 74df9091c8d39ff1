package com.alvalix.main;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
