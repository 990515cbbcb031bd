/*
 * Sends analytics events labelled with the current playlist name, which stays empty until
 * setPlaylist is called; each event carries a value of 0.
 */
package com.belrorix.mediaplayer.youtube;

import com.belrorix.analytics.AnalyticsProvider;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MediaAnalytics {
    protected AnalyticsProvider mAnalytics;
    protected String mPlaylistName = "";

    @Inject
    public MediaAnalytics(AnalyticsProvider pAnalytics) {
        mAnalytics = pAnalytics;
    }

    public void setPlaylist(String pPlaylist) {
        mPlaylistName = pPlaylist;
    }

    public void pegCategoryEvent(String pCategory, String pEvent) {
        mAnalytics.trackEvent(pCategory, pEvent, mPlaylistName, 0);
    }
}
