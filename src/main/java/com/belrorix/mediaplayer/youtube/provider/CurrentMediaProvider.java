/*
 * Exposes the current media state as content URIs under one authority, stored and read through
 * CurrentMediaInfo. An insert saves the values for the matched path and notifies either the shared
 * CurrentMedia URI or the video URI. A query on any media path returns the same combined media
 * cursor, registered on that shared URI, while the video path gets its own cursor and
 * notification. The static helpers build CursorLoaders for the two readable URIs and the
 * ContentValues that insert expects for each path.
 */
package com.belrorix.mediaplayer.youtube.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.belrorix.data.media.MediaItem;
import com.belrorix.data.media.MediaList;
import com.belrorix.mediaplayer.youtube.PlayerWrapper;
import com.belrorix.mediaplayer.youtube.VideoData;

public class CurrentMediaProvider extends SubProvider {	
	protected static final String AUTHORITY = "com.belrorix.mediaplayer";
	/** Uri paths for CurrentMedia */
	protected static final String MEDIA_BASE_PATH = "CurrentMedia"; 
	protected static final String MEDIA_PLAYLIST_PATH = MEDIA_BASE_PATH + "/MediaPlaylist";
	protected static final String MEDIA_ITEM_PATH = MEDIA_BASE_PATH + "/MediaItem";
	protected static final String MEDIA_VIDEO_PATH = MEDIA_BASE_PATH + "/MediaVideo";
	protected static final String MEDIA_EVENT_PATH = MEDIA_BASE_PATH + "/MediaEvent";
	protected static final String MEDIA_ALL_PATH = MEDIA_BASE_PATH + "/ALL";
	/**
	 * All four media paths register and notify on this one URI, so a change to the item, playlist
	 * or event refreshes every media cursor.
	 */
	protected static final Uri UMBRELLA = getUri(MEDIA_BASE_PATH);
	/** Content Uris for CurrentMedia queries */
	public static final Uri MEDIA_CONTENT_URI = getUri(MEDIA_ALL_PATH);
	public static final Uri VIDEO_CONTENT_URI = getUri(MEDIA_VIDEO_PATH);
	public static final Uri EVENT_CONTENT_URI = getUri(MEDIA_EVENT_PATH);
	public static final Uri PLAYLIST_CONTENT_URI = getUri(MEDIA_PLAYLIST_PATH);
	public static final Uri ITEM_CONTENT_URI = getUri(MEDIA_ITEM_PATH);
	/** Shared Preferences to store the data to memory */
	protected static final String MEDIA_SHARED = "MediaContent";
	/** Helper class to store the data to memory */
	protected CurrentMediaInfo mMediaInfo = new CurrentMediaInfo(mContext.getSharedPreferences(MEDIA_SHARED, Context.MODE_PRIVATE));
	/** Obtain the Uri Matching pattern */
	protected UriMatcher mURIMatcher = new UriMatcher(0);
	
	/**
	 * Field initializers run after super(pContext), so mMediaInfo is built once the SubProvider
	 * constructor has returned.
	 */
	public CurrentMediaProvider(Context pContext) {
		super(pContext);
		// Match codes are enum ordinals, which getUriType uses to index values().
		for(UriType target : UriType.values()) {
			mURIMatcher.addURI(AUTHORITY, target.getBase(), target.ordinal());
		}
	}
	
	/**
	 * For example, the path CurrentMedia/MediaEvent was registered with code 3, the ordinal of
	 * MediaEvent, so values()[3] returns it; an unmatched URI throws whatever getException builds.
	 */
	protected UriType getUriType(Uri pUri) {
		int aMatch = mURIMatcher.match(pUri);
		if (aMatch == UriMatcher.NO_MATCH) {
			throw getException(pUri);
		}
		return UriType.values()[aMatch];
	}
	
	protected enum UriType {
		MediaContentItem(MEDIA_ITEM_PATH), 
		MediaContentPlaylist(MEDIA_PLAYLIST_PATH), 
		VideoData(MEDIA_VIDEO_PATH), 
		MediaEvent(MEDIA_EVENT_PATH), 
		MediaAll(MEDIA_ALL_PATH);
		protected String mBase;
		UriType(String pBase) {
			mBase = pBase;
		}
		protected String getBase() {
			return mBase;
		}
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor aCursor = null;
		// There is no default case: every UriType is listed, and an unmatched URI has already
		// thrown in getUriType.
		switch(getUriType(uri)) {
		case MediaAll:
		case MediaContentItem:
		case MediaContentPlaylist:
		case MediaEvent: // All these types is still all MediaContent
			aCursor = mMediaInfo.getMediaContent();
			setupNotification(aCursor, UMBRELLA); 
			break;
		case VideoData:
			aCursor = mMediaInfo.getVideoContent();
			setupNotification(aCursor, VIDEO_CONTENT_URI);
			break;
		}
		
		return aCursor;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch(getUriType(uri)) {
		case MediaAll:
		case MediaContentItem:
		case MediaContentPlaylist:
		case MediaEvent: // All these types is still all MediaContent
			mMediaInfo.processMediaContentEvent(getUriType(uri), values);
			sendChange(UMBRELLA);
			break;
		case VideoData:
			mMediaInfo.saveVideoSettings(values);
			sendChange(VIDEO_CONTENT_URI);
			break;
		}
		
		// Returns the request URI itself rather than a row URI, since each path holds a single set
		// of values.
		return uri;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Updates and deletes change nothing and report zero rows.
		return 0;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
	
	public static CursorLoader getCurrentMediaLoader(Context pContext) {
		return new CursorLoader(pContext, MEDIA_CONTENT_URI, null, null, null, null);
	}	
	
	public static CursorLoader getVideoMediaLoader(Context pContext) {
		return new CursorLoader(pContext, VIDEO_CONTENT_URI, null, null, null, null);
	}	
	
	/**
	 * Returns empty values when pData is null.
	 */
	public static ContentValues setVideoData(VideoData pData) {
		ContentValues values = new ContentValues();
		CurrentMediaInfo.putVideoData(pData, values);
		return values;
	}
	
	/**
	 * Holds only the parts that putPlaylist and putMedia can encode, so an unsupported list or
	 * item type is simply absent from the result.
	 */
	public static ContentValues setMediaContent(MediaList pList, MediaItem pItem) {
		ContentValues values = new ContentValues();
		CurrentMediaInfo.putPlaylist(pList, values);
		CurrentMediaInfo.putMedia(pItem, values);
		return values;
	}
	
	public static ContentValues setPlaylist(MediaList pList) {
		ContentValues values = new ContentValues();
		CurrentMediaInfo.putPlaylist(pList, values);
		return values;
	}	
	
	public static ContentValues setMediaItem(MediaItem pItem) {
		ContentValues values = new ContentValues();
		CurrentMediaInfo.putMedia(pItem, values);
		return values;
	}
	
	/**
	 * Stores the enum name, which getMediaContent turns back into an event with valueOf; pEvent
	 * must not be null.
	 */
	public static ContentValues setEvent(PlayerWrapper.MediaEvent pEvent) {
		ContentValues values = new ContentValues();
		values.put(CurrentMediaInfo.EVENT_KEY, pEvent.toString());
		return values;
	}

}
