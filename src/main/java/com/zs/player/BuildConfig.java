package com.zs.player;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
