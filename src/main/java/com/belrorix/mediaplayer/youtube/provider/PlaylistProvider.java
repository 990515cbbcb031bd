/*
 * Serves the playlist part of the content provider. YouTube and soundboard playlists live in
 * SQLite tables opened through YouTubePlaylistHelper, while the recommended list is one string
 * kept in shared preferences through RecommendedInfo. Each call maps its URI to a UriType and runs
 * the matching branch. It then either tags the returned cursor for change notification or notifies
 * observers of the URI it changed.
 */
package com.belrorix.mediaplayer.youtube.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.belrorix.data.media.MediaList;

public class PlaylistProvider extends SubProvider
{
	protected static final String AUTHORITY ="com.belrorix.mediaplayer";
	protected static final String PLAYLIST_BASE ="Playlists";
	protected static final String PLAYLIST_SHARED ="PlaylistContent";
	protected static final String YouTubePath = PLAYLIST_BASE + "/YouTubePlaylist";
	protected static final String SoundboardPath = PLAYLIST_BASE + "/SoundboardPlaylist";
	protected static final String RecommendedPath = PLAYLIST_BASE + "/RecommendedPlaylists";
	
	public static final Uri YOUTUBE_PLAYLIST_URI = getUri(YouTubePath);
	public static final Uri SOUNDBOARD_PLAYLIST_URI = getUri(SoundboardPath);
	public static final Uri RECOMMENDED_SOUNDBOARD_URI = getUri(RecommendedPath);
	
	protected RecommendedInfo mRecommendedInfo;
	protected SQLiteOpenHelper mHelper;
	protected UriMatcher mURIMatcher = new UriMatcher(0);
	/**
	 * Each constant's ordinal is its UriMatcher code, so getUriType indexes values() directly with
	 * the matched code.
	 */
	protected enum UriType
	{
		YouTubePlaylists(YouTubePath),
		SoundboardPlaylists(SoundboardPath),
		RecommendedPlaylists(RecommendedPath);
		protected String mBase;
		UriType(String pBase)
		{
			mBase = pBase;
		}
		protected String getBase()
		{
			return mBase;
		}	
	}
	public PlaylistProvider(Context pContext)
	{
		super(pContext);
		// Only the exact paths are registered, so a URI with an extra segment such as a row ID
		// does not match and getUriType throws for it.
		for (UriType aTarget : UriType.values())
		{
			mURIMatcher.addURI(AUTHORITY, aTarget.getBase(), aTarget.ordinal());
		}
		mHelper = new YouTubePlaylistHelper(mContext);
		mRecommendedInfo = new RecommendedInfo(mContext.getSharedPreferences(PLAYLIST_SHARED, Context.MODE_PRIVATE));
	}
	protected UriType getUriType(Uri pUri)
	{
		int aMatch = mURIMatcher.match(pUri);
		if (aMatch == UriMatcher.NO_MATCH)
		{
			throw getException(pUri);
		}
		return UriType.values()[aMatch];
	}	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
		String[] selectionArgs, String sortOrder) 
	{
		Cursor aCursor = null;
		Uri aNotificationUri = null;
		switch(getUriType(uri))
		{
		case YouTubePlaylists:
		{
			// Only selectionArgs are passed on; projection, selection and sortOrder are not used
			// by any branch.
			String aQuery = YouTubePlaylistHelper.getYouTubePlaylistQuery(selectionArgs);
			SQLiteDatabase aDatabase = mHelper.getWritableDatabase();
			aCursor = aDatabase.rawQuery(aQuery,selectionArgs);
			aNotificationUri = YOUTUBE_PLAYLIST_URI;
			break;
		}
		case SoundboardPlaylists:
		{
			String aQuery = YouTubePlaylistHelper.getSoundboardPlaylistQuery(selectionArgs);
			SQLiteDatabase aDatabase = mHelper.getWritableDatabase();
			aCursor = aDatabase.rawQuery(aQuery,selectionArgs);
			aNotificationUri = SOUNDBOARD_PLAYLIST_URI;
			break;
		}
		case RecommendedPlaylists:
			// This branch reads shared preferences instead of the database and returns a one-row
			// ProviderCursor.
			aCursor = mRecommendedInfo.getRecommended();
			aNotificationUri = RECOMMENDED_SOUNDBOARD_URI;
			break;
		}
		// All three branches set a notification URI, so each cursor is told of the changes that
		// insert and update later signal.
		if (null != aNotificationUri)
		{		
			setupNotification(aCursor, aNotificationUri);
		}
		return aCursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) 
	{
		SQLiteDatabase aDatabase = mHelper.getWritableDatabase();
		Uri aReturnUri = null;
		switch(getUriType(uri))
		{
		case RecommendedPlaylists:
		{
			mRecommendedInfo.setRecommended(values.getAsString("Recommended"));
			break;
		}
		case SoundboardPlaylists:
		{
			// SQLiteDatabase.insert returns the new row ID, or -1 on failure; row 7 gives the
			// relative path Playlists/SoundboardPlaylist/7.
			int aItemID = (int)aDatabase.insert("SoundboardPlaylist",null, values);
			aReturnUri = Uri.parse(SoundboardPath + "/" + aItemID);
			break;
		}
		case YouTubePlaylists:
		{
			long aID = aDatabase.insert("YouTubePlaylist",null, values);
			aReturnUri = Uri.parse(YouTubePath + "/" + (int) aID);
			break;

		}
		}
		// Notifies observers of the URI as given, for all three branches; the outer provider skips
		// its own notification for playlists, so this is the only one.
		sendChange(uri);
		return aReturnUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,String[] selectionArgs) 
	{
		SQLiteDatabase aDatabase = mHelper.getWritableDatabase();
		int aRowsUpdated = 0;		
		switch(getUriType(uri))
		{
		case YouTubePlaylists:
		{
			// With no selection, the helper's UPDATE() clause is the where clause, so
			// selectionArgs must fit that clause.
			aDatabase.update("YouTubePlaylist", values, selection==null?YouTubePlaylistHelper.YouTubePlaylistsTable.UPDATE():selection, selectionArgs);
			break;
		}
		case SoundboardPlaylists:
		{
			// The row is chosen by the SoundBoardID inside values, and the caller's selection is
			// ignored; e.g. values with SoundBoardID "12" update the row where SoundBoardID=12.
			String aID = values.getAsString(YouTubePlaylistHelper.SoundboardPlaylistTable.COLS.SoundBoardID.toString());
			aDatabase.update("SoundboardPlaylist", values, String.format("%s=?", YouTubePlaylistHelper.SoundboardPlaylistTable.COLS.SoundBoardID), new String[]{aID});
			break;
		}
		default:
			throw getException(uri);				
		}
		return aRowsUpdated;
	}
	public static ContentValues insertPlaylist(MediaList.IYouTubePlaylist pPlaylist)
	{
		return YouTubePlaylistHelper.YouTubePlaylistsTable.insertPlaylist(pPlaylist);
	}
	public static ContentValues insertPlaylist(MediaList.ISoundboardPlaylist pPlaylist)
	{
		return YouTubePlaylistHelper.SoundboardPlaylistTable.insertPlaylist(pPlaylist);
	}
	/**
	 * The loader's cursor holds the stored recommended string in column 0 and the type name in
	 * column 1.
	 */
	public static CursorLoader getRecommended(Context pContext)
	{
		return new CursorLoader(pContext,RECOMMENDED_SOUNDBOARD_URI,null,null,null,null);
	}
	/**
	 * The projection is passed but not applied by query, which returns what the helper's
	 * soundboard query selects.
	 */
	public static CursorLoader getSoundboardListLoader(Context pContext)
	{
		return new CursorLoader(pContext,SOUNDBOARD_PLAYLIST_URI,YouTubePlaylistHelper.SoundboardPlaylistTable.ALL_COLS(),null,null,null);

	}
	
	
}
