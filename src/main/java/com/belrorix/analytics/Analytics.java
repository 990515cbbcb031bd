package com.belrorix.analytics;

import android.util.Log;

/**
 * Records the app's analytics events. No analytics service is joined: each event goes to the log.
 */
public class Analytics implements AnalyticsProvider {

    private static final Analytics sInstance = new Analytics();

    public static Analytics get() {
        return sInstance;
    }

    public void trackEvent(String pPage, String pAction) {
        trackEvent(pPage, pAction, null, 0);
    }

    public void trackEvent(String pPage, String pAction, String pLabel, int pValue) {
        Log.i("Analytics", pPage + " " + pAction + (pLabel == null ? "" : " " + pLabel + " " + pValue));
    }
}
