/*
 * Turns player data into ContentValues with CurrentMediaProvider's helpers and inserts them
 * through the ContentResolver, each kind of data at its own content URI. The Uri returned by
 * insert is ignored.
 */
package com.belrorix.mediaplayer.youtube;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.belrorix.data.media.MediaItem;
import com.belrorix.data.media.MediaList;
import com.belrorix.mediaplayer.youtube.provider.CurrentMediaProvider;

import javax.inject.Inject;

public class Publisher {
    protected ContentResolver mResolver;

    @Inject
    public Publisher(ContentResolver pResolver) {
        this.mResolver = pResolver;
    }

    public void publishMediaItem(MediaItem pItem) {
        ContentValues aValues = CurrentMediaProvider.setMediaItem(pItem);
        mResolver.insert(CurrentMediaProvider.ITEM_CONTENT_URI, aValues);
    }

    public void publishPlaylist(MediaList pList) {
        // pList must implement ISoundboardPlaylist; any other MediaList makes this cast throw
        // ClassCastException.
        MediaList.ISoundboardPlaylist aPlaylist = (MediaList.ISoundboardPlaylist) pList;
        ContentValues aValues = CurrentMediaProvider.setPlaylist(aPlaylist);
        mResolver.insert(CurrentMediaProvider.PLAYLIST_CONTENT_URI, aValues);
    }

    public void publishEvent(PlayerWrapper.MediaEvent pEvent) {
        ContentValues aValues = CurrentMediaProvider.setEvent(pEvent);
        // Inserts at the event URI that ServiceContentMonitor observes for its MediaEvent watches.
        mResolver.insert(CurrentMediaProvider.EVENT_CONTENT_URI, aValues);
    }

    public void publishVideo(VideoData pData) {
        this.mResolver.insert(CurrentMediaProvider.VIDEO_CONTENT_URI,
                CurrentMediaProvider.setVideoData(pData));
    }
}
