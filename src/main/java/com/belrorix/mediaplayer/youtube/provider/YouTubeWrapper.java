package com.belrorix.mediaplayer.youtube.provider;

import android.database.Cursor;
import android.util.Log;

import com.belrorix.data.media.MediaItem;
import com.belrorix.data.media.MediaList;
import com.belrorix.mediaplayer.youtube.PlayerWrapper;
import com.belrorix.mediaplayer.youtube.mediaType.SoundboardPlaylist;
import com.belrorix.mediaplayer.youtube.mediaType.YouTubeMediaItem;
import com.belrorix.mediaplayer.youtube.mediaType.YouTubePlaylist;

import java.io.IOException;
import java.io.ObjectInput;

@SuppressWarnings("javadoc")
/**
 * An object representing the YouTube call made to the app. It is capable of
 * holding the {@link YouTubeMediaItem media item} or {@link SoundboardPlaylist playlist} as well as the {@link PlayerWrapper.MediaEvent event}
 * that was issued.
 */
public class YouTubeWrapper extends TypeWrapper {
    protected PlayerWrapper.MediaEvent mEvent;
    protected MediaList.ISoundboardPlaylist mPlaylist;
    protected MediaItem.IYoutubeMediaItem mMediaItem;

    /**
     * Creates a YouTube cursor representing a YouTube API request
     *
     * @param pEncodedItem the encoded media item
     * @param pEncodedPlaylist the encoded playlist
     * @param pMediaEvent the given media event
     */
    public static ProviderCursor createYouTubeCursor(String pEncodedItem, String pEncodedPlaylist, PlayerWrapper.MediaEvent pMediaEvent){

        // The column order is item, playlist, event; the YouTubeWrapper constructor reads them
        // back by these indices 0, 1 and 2.
        String[] aValues = {pEncodedItem, pEncodedPlaylist, pMediaEvent.toString()};
        return new ProviderCursor(CursorType.YouTube, aValues);
    }

    /**
     * Same as {@link #createYouTubeCursor(String, String, PlayerWrapper.MediaEvent)} except it takes
     * the parsed objects. The objects will be encoded and decoded in the
     * YouTubeWrapper object.
     *
     * @param pItem The media item
     * @param pPlaylist the playlist
     * @param pEvent the event issued by the playlist
     */
    public static ProviderCursor createYouTubeCursor(YouTubeMediaItem pItem, YouTubePlaylist pPlaylist, PlayerWrapper.MediaEvent pEvent)
    {
        String aEncodedItem = encodeObject(pItem);
        String aEncodedPlaylist = encodeObject(pPlaylist);

        return createYouTubeCursor(aEncodedItem, aEncodedPlaylist, pEvent);
    }

    protected static YouTubeMediaItem getItem(ObjectInput pInput)
    {
        YouTubeMediaItem aItem = null;
        if(pInput==null)
        {
            aItem = null;
        }else
        {
            try {
                String aCheckType = (String) pInput.readObject();
                // The stream begins with the media type name; valueOf throws
                // IllegalArgumentException for an unknown name, and this is not caught here.
                MediaItem.MediaType aMediaType = MediaItem.MediaType.valueOf(aCheckType);
                switch(aMediaType)
                {
                    // Only the Youtube type produces an item; any other type leaves the result
                    // null.
                    case Youtube:
                        aItem = new YouTubeMediaItem(pInput);
                        break;
                }
            } catch (IOException ex) {
                // Read failures are only logged, and the method returns null.
                ex.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return aItem;
    }
    protected static SoundboardPlaylist getPlaylist(ObjectInput pInput)
    {
        SoundboardPlaylist aRet = null;
        if(pInput==null)
        {
            aRet = null;
        }else
        {
            try {
                // The playlist stream also begins with its type name; only a soundboard playlist
                // is decoded, and every other type is logged and gives null.
                String aCheckType = (String) pInput.readObject();
                MediaList.ListType aListType = MediaList.ListType.valueOf(aCheckType);
                switch(aListType)
                {
                    case SoundboardPlaylist:
                        aRet = new SoundboardPlaylist(pInput);
                        break;
                    default:
                        Log.e("YouTubeListProvider", "List Type not supported " + aListType);
                        break;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (ClassNotFoundException ex) {
                ex.printStackTrace();
            }
        }
        return aRet;
    }

    /**
     * Decodes the encoded values in the given Cursor's column values.
     * @param pCursor the cursor to wrap
     */
    public YouTubeWrapper(Cursor pCursor) {
        super(pCursor);
        // A missing item or playlist yields null fields, but the event column must hold a valid
        // MediaEvent name, or valueOf throws.
        ObjectInput aItemInput = getInput(pCursor.getString(0));
        mMediaItem = getItem(aItemInput);

        ObjectInput aPlaylistInput = getInput(pCursor.getString(1));
        mPlaylist = getPlaylist(aPlaylistInput);

        String aEventInput = pCursor.getString(2);
        mEvent = PlayerWrapper.MediaEvent.valueOf(aEventInput);
    }

    /**
     * Gets the associated {@link MediaItem media item} of this youtube API call
     */
    public MediaItem.IYoutubeMediaItem getMediaItem()
    {
        return mMediaItem;
    }

    /**
     * Gets the associated {@link SoundboardPlaylist playlist}
     */
    public MediaList.ISoundboardPlaylist getPlaylist()
    {
        return mPlaylist;
    }

    /**
     * Gets the associated {@link PlayerWrapper.MediaEvent event} of this youtube API call
     */
    public PlayerWrapper.MediaEvent getEvent()
    {
        return mEvent;
    }
}
