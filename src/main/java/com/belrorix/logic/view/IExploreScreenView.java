/*
 * Presenter callbacks for the four explore entries: top fans, similar fans, recommended artists
 * and trending artists.
 */
package com.belrorix.logic.view;

/**
 * View for the explore screen
 */
public interface IExploreScreenView {
    public interface Presenter {
        public void onTopFans();
        public void onSimilarFans();
        public void onRecommendedArtists();
        public void onTrendingArtists();
    }
}
