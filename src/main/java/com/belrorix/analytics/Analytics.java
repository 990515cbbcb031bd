/*
 * Routes analytics events to Android's log under the tag "Analytics". One shared instance,
 * reachable by get or getAnalytics, writes each event as space-separated text, and
 * PresenterAnalytics maps the presenters' typed events onto its track and trackEvent calls.
 */
package com.belrorix.analytics;

import android.util.Log;

import com.belrorix.data.IAnalytics;

import java.util.Map;

/**
 * Records the app's analytics events. No analytics service is joined: each event goes to the log.
 */
public class Analytics implements AnalyticsProvider {

    /**
     * Created once at class load; the static presenter adapter below writes through it too.
     */
    private static final Analytics sInstance = new Analytics();

    public static Analytics get() {
        return sInstance;
    }

    public static Analytics getAnalytics() {
        return sInstance;
    }

    public void track(String pPage) {
        Log.i("Analytics", pPage);
    }

    public void trackEvent(String pPage, String pAction, Map<String, String> pProperties) {
        // The map is printed by its toString, so a null map prints as "null".
        Log.i("Analytics", pPage + " " + pAction + " " + pProperties);
    }

    public void trackEvent(String pPage, String pAction) {
        // A null label makes the four-argument form log only page and action.
        trackEvent(pPage, pAction, null, 0);
    }

    public void trackEvent(String pPage, String pAction, String pLabel, int pValue) {
        // Example: ("artist", "like", "42", 0) logs "artist like 42 0"; with a null label it logs
        // "artist like".
        Log.i("Analytics", pPage + " " + pAction + (pLabel == null ? "" : " " + pLabel + " " + pValue));
    }

    /**
     * The presenters' analytics: each event goes to the log through Analytics.
     */
    public static class PresenterAnalytics implements IAnalytics {

        @Override
        public void pageView(PageView pPage) {
            sInstance.track(pPage.name());
        }

        @Override
        public void pegEvent(Category pCategory, Action pAction) {
            sInstance.trackEvent(pCategory.name(), pAction.name());
        }

        @Override
        public void pegEvent(Category pCategory, Action pAction, String pLabel) {
            sInstance.trackEvent(pCategory.name(), pAction.name(), pLabel, 0);
        }

        @Override
        public void tabSelection(boolean pSelection) {
            // Example: selecting logs "tab true".
            sInstance.trackEvent("tab", String.valueOf(pSelection));
        }

        @Override
        public void artistSelect(String pIdentifier) {
            sInstance.trackEvent("artist", "select", pIdentifier, 0);
        }

        @Override
        public void artistLike(String pIdentifier, boolean pIsLike) {
            sInstance.trackEvent("artist", pIsLike ? "like" : "unlike", pIdentifier, 0);
        }

        @Override
        public void commentClick(String pCommentId) {
            sInstance.trackEvent("comment", "click", pCommentId, 0);
        }
    }
}
