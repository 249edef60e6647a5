package com.dalnebex.levelruler;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
