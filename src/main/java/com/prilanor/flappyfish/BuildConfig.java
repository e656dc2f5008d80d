package com.prilanor.flappyfish;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
