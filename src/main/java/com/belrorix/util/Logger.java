package com.belrorix.util;

import android.util.Log;

/**
 * Writes to the log under a tag: the text given, or the class name of the object given.
 */
public class Logger {

    /**
     * A String source is used as the tag itself, and any other object is tagged with its class
     * name. A null source throws NullPointerException.
     */
    protected static String tag(Object pSource) {
        return (pSource instanceof String) ? (String) pSource : pSource.getClass().getName();
    }

    public static void debug(Object pSource, String pMessage) {
        Log.d(tag(pSource), pMessage);
    }

    public static void error(Object pSource, String pMessage) {
        Log.e(tag(pSource), pMessage);
    }

    public static void error(Object pSource, String pMessage, Throwable pError) {
        Log.e(tag(pSource), pMessage, pError);
    }
}
