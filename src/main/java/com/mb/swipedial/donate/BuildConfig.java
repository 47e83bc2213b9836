package com.mb.swipedial.donate;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
