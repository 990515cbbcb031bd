package com.belrorix.analytics;

/**
 * Where the player's analytics events go.
 */
public interface AnalyticsProvider {

    /**
     * In Analytics a null pLabel leaves both label and value out of the log.
     */
    public void trackEvent(String pPage, String pAction, String pLabel, int pValue);
}
