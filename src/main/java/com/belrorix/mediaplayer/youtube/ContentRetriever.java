package com.belrorix.mediaplayer.youtube;

import android.content.ContentResolver;
import android.database.Cursor;

import com.belrorix.data.media.MediaItem;
import com.belrorix.data.media.MediaList;
import com.belrorix.mediaplayer.youtube.provider.PlaylistProvider;
import com.belrorix.mediaplayer.youtube.provider.YouTubeListProvider;
import com.belrorix.mediaplayer.youtube.provider.YouTubePlaylistHelper;

import javax.inject.Inject;

/**
 * Loads stored YouTube items and playlists through the content resolver.
 *
 */
public class ContentRetriever {
    protected ContentResolver mResolver;

    @Inject
    public ContentRetriever(ContentResolver pResolver) {
        mResolver = pResolver;
    }

    /**
     * Queries the content resolver and returns a YouTubeMediaItem
     * @param pYouTubeID The youtube id of the item
     * @return The YouTubeMediaItem for pYouTubeID or null if none was found
     */
    public MediaItem.IYoutubeMediaItem getYouTubeItem(final String pYouTubeID) {

        // The id is passed only as a selection argument with a null selection, so the provider
        // itself must apply it.
        Cursor aCursor = mResolver.query(YouTubeListProvider.YOUTUBE_VIDEO_URI, null, null, new String[] {pYouTubeID}, null);
        try {
            // A null cursor or zero rows both mean not found and give null.
            if ( (aCursor != null) && (aCursor.getCount() != 0) ) {
                aCursor.moveToFirst();

                return YouTubePlaylistHelper.getYouTubeItem(aCursor);
            }

            return null;
        } finally {
            if (aCursor != null) {
                aCursor.close();
            }
        }
    }

    /**
     * Queries the content resolver and returns an IYouTubePlaylist
     * @param pYouTubePlaylistID The playlist id of the item
     * @return The IYouTubePlaylist for pYouTubePlaylistID or null if none was found
     */
    public MediaList.IYouTubePlaylist getYouTubePlaylist(final String pYouTubePlaylistID) {

        Cursor aCursor = mResolver.query(PlaylistProvider.YOUTUBE_PLAYLIST_URI, null, null, new String[] {pYouTubePlaylistID}, null);
        try {
            if ( (aCursor != null) && (aCursor.getCount() != 0) ) {
                aCursor.moveToFirst();

                return YouTubePlaylistHelper.getYouTubePlaylist(aCursor);
            }

            return null;
        } finally {
            if (aCursor != null) {
                aCursor.close();
            }
        }
    }

    /**
     * Queries the content resolver and returns an ISoundboardPlaylist.
     * @param pSoundboardPlaylistID The id of the stored soundboard playlist
     * @return The ISoundboardPlaylist stored under pSoundboardPlaylistID or null if none was found
     */
    public MediaList.ISoundboardPlaylist getSoundBoardPlaylist(final String pSoundboardPlaylistID) {

        Cursor aCursor = mResolver.query(PlaylistProvider.SOUNDBOARD_PLAYLIST_URI, null, null, new String[] {pSoundboardPlaylistID}, null);
        try {
            if ( (aCursor != null) && (aCursor.getCount() != 0) ) {
                aCursor.moveToFirst();

                return YouTubePlaylistHelper.getSoundboardPlaylist(aCursor);
            }

            return null;
        } finally {
            if (aCursor != null) {
                aCursor.close();
            }
        }
    }
}
