/*
 * Persists the state of what is playing in a SharedPreferences file: the encoded item, the encoded
 * playlist, the last player event and the video settings, each as a string. Each media save also
 * stamps the cursor type as YouTube. getMediaContent reads that stamp to choose between building a
 * YouTube cursor from the saved strings and returning an empty cursor. The static put helpers
 * encode objects into ContentValues under the same keys that the save methods read.
 */
package com.belrorix.mediaplayer.youtube.provider;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.AbstractCursor;
import android.database.Cursor;

import com.belrorix.data.media.MediaItem;
import com.belrorix.data.media.MediaList;
import com.belrorix.mediaplayer.youtube.PlayerWrapper;
import com.belrorix.mediaplayer.youtube.VideoData;
import com.belrorix.mediaplayer.youtube.mediaType.SoundboardPlaylist;
import com.belrorix.mediaplayer.youtube.mediaType.YouTubeMediaItem;
import com.belrorix.util.ZeroCursor;

public class CurrentMediaInfo {
	protected final static String EVENT_KEY = "EventKey";
	protected static final String ENCODED_PLAYLIST = "EncodedPlaylist";
	protected static final String ENCODED_ITEM = "EncodedItem";
	protected SharedPreferences mPreferences;
	protected static final String CURSOR_KEY = "CursorKey";
	protected static final String ENCODED_VIDEO = "VideoData";	
	
	public CurrentMediaInfo(SharedPreferences pPreferences) {
		mPreferences = pPreferences;
	}
	
	/**
	 * MediaAll and MediaContentItem both store only the encoded item; the playlist is saved only
	 * through MediaContentPlaylist. VideoData has no case here and throws
	 * IllegalArgumentException.
	 */
	public void processMediaContentEvent(CurrentMediaProvider.UriType pType, ContentValues pValues) {
		switch(pType) {
		case MediaAll:
		case MediaContentItem:
			saveMediaItem(pValues);
			break;
		case MediaContentPlaylist:
			saveMediaPlaylist(pValues);
			break;
		case MediaEvent: // Event
			saveEvent(pValues);
			break;
		default:
			throw new IllegalArgumentException("Can't Handle uri " + pType);
		}
	}

	
	public void saveMediaContent(ContentValues pValues) {
		// commit blocks until the file is written; each media save also sets CURSOR_KEY, so that
		// getMediaContent stops returning the empty cursor.
		mPreferences.edit().putString(ENCODED_ITEM, pValues.getAsString(ENCODED_ITEM))
							.putString(ENCODED_PLAYLIST, pValues.getAsString(ENCODED_PLAYLIST))
							.putString(CURSOR_KEY, TypeWrapper.CursorType.YouTube.toString()).commit();
	}
	
	public void saveMediaPlaylist(ContentValues pValues) {
		mPreferences.edit().putString(ENCODED_PLAYLIST, pValues.getAsString(ENCODED_PLAYLIST))
		.putString(CURSOR_KEY, TypeWrapper.CursorType.YouTube.toString()).commit();
	}
	
	public void saveMediaItem(ContentValues pValues) {
		mPreferences.edit().putString(ENCODED_ITEM, pValues.getAsString(ENCODED_ITEM))
		.putString(CURSOR_KEY, TypeWrapper.CursorType.YouTube.toString()).commit();
	}
	
	public void saveEvent(ContentValues pValues) {
		mPreferences.edit().putString(EVENT_KEY, pValues.getAsString(EVENT_KEY))
		.putString(CURSOR_KEY, TypeWrapper.CursorType.YouTube.toString()).commit();
	}
	
	/**
	 * Leaves CURSOR_KEY untouched, so saving video settings alone does not make getMediaContent
	 * return a YouTube cursor.
	 */
	public void saveVideoSettings(ContentValues pValues) {
		mPreferences.edit().putString(ENCODED_VIDEO, pValues.getAsString(ENCODED_VIDEO)).commit();
	}
	
	/**
	 * With no cursor type saved yet, returns an empty cursor with no columns; a saved name that is
	 * not a CursorType constant makes valueOf throw.
	 */
	public Cursor getMediaContent() {
		String cursorType = mPreferences.getString(CURSOR_KEY, "");
		if(cursorType.equals(""))
			return new ZeroCursor(new String[0]);
		
		TypeWrapper.CursorType type = TypeWrapper.CursorType.valueOf(cursorType);
		AbstractCursor aCursor = null;
		switch(type) {
			case YouTube:
				String encodedItem = mPreferences.getString(ENCODED_ITEM, "");
				String encodedPlaylist = mPreferences.getString(ENCODED_PLAYLIST, "");
				// An unset event defaults to New, so an item saved before any event reads as new.
				PlayerWrapper.MediaEvent event = PlayerWrapper.MediaEvent.valueOf(mPreferences.getString(EVENT_KEY, PlayerWrapper.MediaEvent.New.toString()));
				aCursor = YouTubeWrapper.createYouTubeCursor(encodedItem, encodedPlaylist, event);
				break;
			default:
				aCursor = new ZeroCursor(new String[0]);
				break;
		}
		
		return aCursor;
	}
	
	public Cursor getVideoContent() {
		String encoded = mPreferences.getString(ENCODED_VIDEO, "");
		if(encoded.equals("")) {
			return new ZeroCursor(new String[0]);
		}
		
		return VideoDataWrapper.createVideoData(encoded);
	}	
	
	protected static void putVideoData(VideoData pData, ContentValues pValues) {
		if(pData != null)
			pValues.put(ENCODED_VIDEO, TypeWrapper.encodeObject(pData));
	}
	
	/**
	 * Only YouTube items are encoded; any other type, or null, leaves pValues without
	 * ENCODED_ITEM.
	 */
	protected static void putMedia(MediaItem pItem, ContentValues pValues) {
		if(pItem != null) {
			switch(pItem.getType()) {
				case Youtube:
					pValues.put(ENCODED_ITEM, TypeWrapper.encodeObject((YouTubeMediaItem) pItem));
					break;
				default:
					break;
			}
		}
	}
	
	protected static void putPlaylist(MediaList pList, ContentValues pValues) {
		if(pList != null) {
			switch(pList.getType()) {
				case SoundboardPlaylist:
					pValues.put(ENCODED_PLAYLIST, TypeWrapper.encodeObject((SoundboardPlaylist) pList));
					break;
				default:
					break;
			}
		}
	}
}
