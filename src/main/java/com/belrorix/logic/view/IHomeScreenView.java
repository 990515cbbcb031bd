/*
 * Home screen contract. The view toggles which entries are visible and shows media counts as text.
 * The presenter handles a tap on each entry, including profile, explore, search, add and the media
 * sections.
 */
package com.belrorix.logic.view;

public interface IHomeScreenView {
    public void setProfileVisible(final boolean pVisible);
    public void setAddVisible(final boolean pVisible);

    /**
     * Counts arrive as strings, so any number formatting happens before these calls.
     */
    public void setMusicCount(final String pCount);
    public void setVideoCount(final String pCount);
    public void setPodcastCount(final String pCount);

    public void setWhatsNewVisible(final boolean pVisible);
    public void setPodcastVisible(final boolean pVisible);
    public void setYouTubeVisible(final boolean pVisible);

    public interface Presenter {
        public void onProfile();
        public void onExplore();
        public void onWhatsNew();
        public void onAdd();
        public void onMusic();
        public void onVideo();
        public void onSearch();
        public void onPodcast();
        public void onYouTubePlaylists();
    }
}
