package com.belrorix.mediaplayer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
