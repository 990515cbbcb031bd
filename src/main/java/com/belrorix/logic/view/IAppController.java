/*
 * Lets screens ask to switch to another screen, chosen by the VIEW_INTENT value passed to change.
 */
package com.belrorix.logic.view;

public interface IAppController {
    public enum VIEW_INTENT {
        WHATSNEW, PROFILE, MUSIC, VIDEO, PODCASTS, SEARCH,
        PLAYLISTS, ARTISTS, ALBUMS, SONGS, GENRES, ADD,
        TOP_FANS, SIMILAR_FANS, RECOMMENDED_ARTISTS, TRENDING_ARTISTS,
        EXPLORE, YOUTUBE
    };

    public void change(VIEW_INTENT aChange);
}
