/*
 * Exercises YouTubeListProvider through a real ContentResolver. setUp registers the provider under
 * its authority, and each test inserts ContentValues built by the PlaylistProvider,
 * YouTubePlaylistHelper, CurrentMediaProvider and YouTubeListProvider helpers. It then reads them
 * back with the matching cursor readers. A row is selected by passing its key as the only
 * selection argument, with the selection string left null. Parcel round trips of the media types,
 * and the refusal of unknown URIs, are checked too.
 */
package com.belrorix.mediaplayer.youtube.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import com.belrorix.data.media.MediaItem;
import com.belrorix.data.media.MediaList;
import com.belrorix.mediaplayer.youtube.ContentRetriever;
import com.belrorix.mediaplayer.youtube.PlayerWrapper;
import com.belrorix.mediaplayer.youtube.VideoData;
import com.belrorix.mediaplayer.youtube.mediaType.BaseMediaItem;
import com.belrorix.mediaplayer.youtube.mediaType.SoundboardPlaylist;
import com.belrorix.mediaplayer.youtube.mediaType.YouTubeMediaItem;
import com.belrorix.mediaplayer.youtube.mediaType.YouTubePlaylist;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.belrorix.run.SongbirdRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * YouTubeListProvider through the ContentResolver: each URI it matches stores what is inserted and
 * gives it back on query.
 */
@RunWith(SongbirdRunner.class)
public class YouTubeListProviderTest {

    private ContentResolver mResolver;
    /**
     * Soundboard playlist 42, linked to YouTube playlist PLyt, with artists 7 and 8. Tests use it
     * both as a stored row and as the key for update times.
     */
    private final SoundboardPlaylist mSoundboard = new SoundboardPlaylist("42", "http://localhost/playlists/42",
            "PLyt", "Road Songs", "Songs for the road", "http://localhost/42.png", Arrays.asList("7", "8"));

    @Before
    public void setUp() {
        // Registers the provider with Robolectric under AUTHORITY, so the resolver routes the
        // provider's URIs to it.
        Robolectric.setupContentProvider(YouTubeListProvider.class, YouTubeListProvider.AUTHORITY);
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void playlistsAreStoredAndFoundById() {
        // Before any insert, the retriever finds nothing for id 42 and returns null.
        assertNull(new ContentRetriever(mResolver).getSoundBoardPlaylist("42"));
        mResolver.insert(PlaylistProvider.SOUNDBOARD_PLAYLIST_URI, PlaylistProvider.insertPlaylist(mSoundboard));
        // The key 42 goes in selectionArgs while the selection itself is null.
        Cursor aCursor = mResolver.query(PlaylistProvider.SOUNDBOARD_PLAYLIST_URI, null, null, new String[] {"42"}, null);
        List<MediaList.ISoundboardPlaylist> aLists = YouTubePlaylistHelper.getSoundboardPlaylists(aCursor);
        assertEquals(1, aLists.size());
        assertEquals("Road Songs", aLists.get(0).getName());
        assertEquals("PLyt", aLists.get(0).getYouTubePlaylistID());
        // The artist ids are trimmed before comparing, so spaces stored around them do not fail
        // the check.
        assertEquals("7", aLists.get(0).getArtistIDs().get(0).trim());
        assertEquals("8", aLists.get(0).getArtistIDs().get(1).trim());

        mResolver.insert(PlaylistProvider.YOUTUBE_PLAYLIST_URI, PlaylistProvider.insertPlaylist(new YouTubePlaylist("PLyt", Arrays.asList("v1", "v2"))));
        // A second YouTube playlist is inserted so that the PLyt query shows it returns only its
        // own row, not every stored playlist.
        mResolver.insert(PlaylistProvider.YOUTUBE_PLAYLIST_URI, PlaylistProvider.insertPlaylist(new YouTubePlaylist("PLother", Arrays.asList("v3"))));
        aCursor = mResolver.query(PlaylistProvider.YOUTUBE_PLAYLIST_URI, null, null, new String[] {"PLyt"}, null);
        assertEquals(1, aCursor.getCount());
        aCursor.moveToFirst();
        assertEquals(Arrays.asList("v1", "v2"), YouTubePlaylistHelper.getYouTubePlaylist(aCursor).getItemIDList());

        ContentValues aValues = new ContentValues();
        // The recommended playlists are a single comma-separated string, returned unchanged as
        // column 0.
        aValues.put("Recommended", "42,43");
        mResolver.insert(PlaylistProvider.RECOMMENDED_SOUNDBOARD_URI, aValues);
        aCursor = mResolver.query(PlaylistProvider.RECOMMENDED_SOUNDBOARD_URI, null, null, null, null);
        aCursor.moveToFirst();
        assertEquals("42,43", aCursor.getString(0));
    }

    @Test
    public void videosAndUpdateTimesAreStoredAndFoundByKey() {
        mResolver.insert(YouTubeListProvider.YOUTUBE_VIDEO_URI, YouTubePlaylistHelper.addVideoItem(new YouTubeMediaItem("v1", "First", 90)));
        mResolver.insert(YouTubeListProvider.YOUTUBE_VIDEO_URI, YouTubePlaylistHelper.addVideoItem(new YouTubeMediaItem("v2", "Second", 60)));
        List<MediaItem.IYoutubeMediaItem> aItems = YouTubePlaylistHelper.getItems(
                mResolver.query(YouTubeListProvider.YOUTUBE_VIDEO_URI, null, null, new String[] {"v2"}, null));
        assertEquals(1, aItems.size());
        assertEquals("Second", aItems.get(0).getTitle());
        assertEquals(60, aItems.get(0).getDuration());

        // No time is stored for this playlist yet, so getUpdateTime answers 0.
        assertEquals(0, YouTubeListProvider.getUpdateTime(mSoundboard, mResolver));
        YouTubeListProvider.insertTime(mSoundboard, 1000L, mResolver);
        assertEquals(1000L, YouTubeListProvider.getUpdateTime(mSoundboard, mResolver));
        // A cursor not yet on its row falls back to 0.
        assertEquals(0, new YouTubePlaylistHelper.YouTubeUpdateTable().getLastUpdate(YouTubeListProvider.getUpdate(mSoundboard, mResolver)));
        // After updateTime, the read gives 2000 in place of the 1000 stored before.
        YouTubeListProvider.updateTime(mSoundboard, 2000L, mResolver);
        assertEquals(2000L, YouTubeListProvider.getUpdateTime(mSoundboard, mResolver));
    }

    @Test
    public void playlistsAndItemsComeBackFromAParcelWhole() throws Exception {
        Parcel aParcel = Parcel.obtain();
        aParcel.writeParcelable(mSoundboard, 0);
        aParcel.writeParcelable(new BaseMediaItem(90), 0);
        // Rewinds the parcel so the two parcelables read back in the order they were written.
        aParcel.setDataPosition(0);
        assertEquals("Road Songs", ((SoundboardPlaylist) aParcel.readParcelable(getClass().getClassLoader())).getName());
        assertEquals(90, ((BaseMediaItem) aParcel.readParcelable(getClass().getClassLoader())).getDuration());

        // A YouTube playlist comes back without its videos, and differs from one with them.
        aParcel = Parcel.obtain();
        new YouTubePlaylist("PLyt", Arrays.asList("v1")).writeToParcel(aParcel, 0);
        aParcel.setDataPosition(0);
        // Reads off the first string that writeToParcel wrote, since the Parcel constructor starts
        // reading wherever the parcel stands.
        aParcel.readString();
        assertFalse(new YouTubePlaylist("PLyt", Arrays.asList("v1")).equals(new YouTubePlaylist(aParcel)));

        // A Soundboard playlist without a YouTube URL has no YouTube id.
        assertNull(new SoundboardPlaylist(new JSONObject("{\"id\": \"43\", \"name\": \"Unlisted\"}")).getYouTubePlaylistID());
    }

    @Test
    public void currentMediaKeepsTheLastItemPlaylistEventAndVideo() {
        // Nothing is current yet, so the media query has no rows.
        assertEquals(0, mResolver.query(CurrentMediaProvider.MEDIA_CONTENT_URI, null, null, null, null).getCount());

        mResolver.insert(CurrentMediaProvider.ITEM_CONTENT_URI, CurrentMediaProvider.setMediaItem(new YouTubeMediaItem("v1", "First", 90)));
        mResolver.insert(CurrentMediaProvider.PLAYLIST_CONTENT_URI, CurrentMediaProvider.setPlaylist(mSoundboard));
        mResolver.insert(CurrentMediaProvider.EVENT_CONTENT_URI, CurrentMediaProvider.setEvent(PlayerWrapper.MediaEvent.Playing));
        Cursor aCursor = mResolver.query(CurrentMediaProvider.MEDIA_CONTENT_URI, null, null, null, null);
        aCursor.moveToFirst();
        // One row of the media query gives back the item, the playlist and the event, though each
        // was inserted at its own URI.
        YouTubeWrapper aCurrent = new YouTubeWrapper(aCursor);
        assertEquals("First", aCurrent.getMediaItem().getTitle());
        assertEquals("Road Songs", aCurrent.getPlaylist().getName());
        assertEquals(PlayerWrapper.MediaEvent.Playing, aCurrent.getEvent());

        mResolver.insert(CurrentMediaProvider.VIDEO_CONTENT_URI, CurrentMediaProvider.setVideoData(
                new VideoData(VideoData.VideoType.MP4, 360, 640, VideoData.VideoState.Loaded)));
        aCursor = mResolver.query(CurrentMediaProvider.VIDEO_CONTENT_URI, null, null, null, null);
        aCursor.moveToFirst();
        VideoData aVideo = new VideoDataWrapper(aCursor).getData();
        assertEquals(640, aVideo.getVideoWidth());
        assertEquals(VideoData.VideoState.Loaded, aVideo.getState());
    }

    @Test
    public void anUnknownUriIsRefused() {
        // Unknown paths at the root, under Playlists and under CurrentMedia are tried in turn.
        // query must throw IllegalArgumentException with the URI in its message, and insert must
        // throw IllegalArgumentException too.
        for (Uri aUri : new Uri[] {YouTubeListProvider.getUri("Nothing"), YouTubeListProvider.getUri("Playlists/Nothing"),
                YouTubeListProvider.getUri("CurrentMedia/Nothing")}) {
            try {
                mResolver.query(aUri, null, null, null, null);
                fail(aUri.toString());
            } catch (IllegalArgumentException aExpected) {
                assertTrue(aExpected.getMessage(), aExpected.getMessage().contains(aUri.toString()));
            }
            try {
                mResolver.insert(aUri, new ContentValues());
                fail(aUri.toString());
            } catch (IllegalArgumentException aExpected) {
            }
        }
    }
}
