package com.belrorix.mediaplayer.youtube.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.belrorix.data.media.MediaList;

public class YouTubeListProvider extends ContentProvider 
{
	/**
	 * Each constant's ordinal is its matcher code in onCreate, and getUriType maps a code back
	 * with values()[code].
	 */
	protected static enum UriType
	{
		MediaContent,Playlists,YouTubeMedia,UpdateItem
	};
	public static final String AUTHORITY ="com.belrorix.mediaplayer";
	public static final String CONTENT ="content://%s/%s";
	protected static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/YouTubeLists";
	protected static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE +"YouTubeList";
	protected static final String Playlists ="Playlists";
	protected static final String MEDIA_BASE_PATH = "CurrentMedia";
	protected static final String VIDEO_BASE_PATH = "VideoMedia";
	protected static final String YOUTUBE_VIDEO_PATH = "YouTubeMedia";
	protected static final String UPDATE_BASE_PATH = "UpdateTime";

	protected CurrentMediaProvider mCurrentMedia;
	protected PlaylistProvider mPlaylistProvider;
	protected RecommendedInfo mRecommendedInfo;
	protected SQLiteOpenHelper mHelper;
	protected UriMatcher mURIMatcher;	
	public static final Uri YOUTUBE_VIDEO_URI = getUri(YOUTUBE_VIDEO_PATH);
	public static final Uri UPDATE_TIME_URI = getUri(UPDATE_BASE_PATH);


    public static Uri getUri(String pString) {
		return Uri.parse(String.format(CONTENT, AUTHORITY, pString));
	}
	@Override
	public boolean onCreate() 
	{
		// PlaylistProvider creates its own YouTubePlaylistHelper, so this one serves the
		// YouTubeMedia and UpdateTime requests.
		mHelper = new YouTubePlaylistHelper(getContext());
		mCurrentMedia = new CurrentMediaProvider(getContext());
		mPlaylistProvider = new PlaylistProvider(getContext());
		mURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Playlists and CurrentMedia take exactly one further segment and the whole URI is
		// forwarded. YouTubeMedia and UpdateTime match only the bare path.
		mURIMatcher.addURI(AUTHORITY, Playlists + "/*", UriType.Playlists.ordinal());
		mURIMatcher.addURI(AUTHORITY, MEDIA_BASE_PATH + "/*" , UriType.MediaContent.ordinal());
		mURIMatcher.addURI(AUTHORITY, YOUTUBE_VIDEO_PATH , UriType.YouTubeMedia.ordinal());
		mURIMatcher.addURI(AUTHORITY, UPDATE_BASE_PATH , UriType.UpdateItem.ordinal());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder)
	{
		Cursor aCursor = null;
		Uri aNotificationUri = null;
		switch(getUriType(uri))
		{

			case MediaContent:
			{
				aCursor = mCurrentMedia.query(uri, projection, selection, selectionArgs, sortOrder);
				//no notification set here
				break;
			}
			case Playlists:
			{
				aCursor = mPlaylistProvider.query(uri, projection, selection, selectionArgs, sortOrder);
				//handled by playlist provider
				break;
			}
			case YouTubeMedia:
			{
				SQLiteDatabase aDatabase = mHelper.getWritableDatabase();
				// The item query is built for as many placeholders as there are arguments; null
				// arguments give the zero-argument query, run with no bind values.
				if (selectionArgs != null)
				{
					String aQuery = YouTubePlaylistHelper.getItemQuery(selectionArgs.length);

					aCursor = aDatabase.rawQuery(aQuery,selectionArgs);					
				}
				else
				{
					String aQuery = YouTubePlaylistHelper.getItemQuery(0);

					aCursor = aDatabase.rawQuery(aQuery,null);					
				}
				aNotificationUri = YOUTUBE_VIDEO_URI;
				break;
			}
			case UpdateItem:
			{
				SQLiteDatabase aDatabase = mHelper.getWritableDatabase();
				if (selectionArgs != null)
				{
					// Sized by argument count like the video query; getUpdate sends the playlist
					// key as the single argument.
					String aQuery = YouTubePlaylistHelper.YouTubeUpdateTable.getItemUpdates(selectionArgs.length);

					aCursor = aDatabase.rawQuery(aQuery,selectionArgs);					
				}
				else
				{
					String aQuery = YouTubePlaylistHelper.YouTubeUpdateTable.getItemUpdates(0);

					aCursor = aDatabase.rawQuery(aQuery,null);					
				}
				aNotificationUri = UPDATE_TIME_URI;
				break;
			}
			default:
				throw getException(uri);				
		}
		// Only the YouTubeMedia and UpdateTime branches set a URI here; delegated cursors keep
		// whatever their provider set.
		if (null != aNotificationUri)
		{		
			aCursor.setNotificationUri(getContext().getContentResolver(),aNotificationUri);
		}
		return aCursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) 
	{
		SQLiteDatabase aDatabase = mHelper.getWritableDatabase();
		Uri aReturnUri = null;
		// Delegated inserts send their own notification, and this flag keeps observers from being
		// told twice.
		boolean aSendChange = true;
		switch(getUriType(uri))
		{
		case MediaContent:
		{
			mCurrentMedia.insert(uri,values);
			aSendChange = false;
			//don't need to send own notification
			break;
		}
		case Playlists:
		{

			aReturnUri = mPlaylistProvider.insert(uri,values);
			aSendChange = false;
			//handled by playlist provider
			break;
		}
		case YouTubeMedia:
		{			

			// Returns a relative path with the new row ID, or -1 if the insert failed; e.g. row 3
			// gives YouTubeMedia/3.
			long aID = aDatabase.insert("video_info",null, values);
			aReturnUri = Uri.parse(YOUTUBE_VIDEO_PATH + "/" + aID);
			break;
		}
		case UpdateItem:
		{
			aDatabase.insert("UpdateTable",null, values);
			// The UpdateTime insert returns the bare path rather than a row URI.
			aReturnUri = Uri.parse( UPDATE_BASE_PATH);
			break;
		}
		default:
			throw getException(uri);				
		}
		if (aSendChange)
		{
			sendChange(uri);
		}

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
		// YouTubeMedia has no update branch and reaches the exception.
		switch(getUriType(uri))
		{
		// Changes nothing but still reaches the notification below.
		case MediaContent:
		{
			break;
		}
		case Playlists:
		{
			mPlaylistProvider.update(uri, values, selection, selectionArgs);
			break;//needed to fire below
		}
		case UpdateItem:
		{
			aDatabase.update("UpdateTable", values, selection, selectionArgs);
			break;
		}
		default:
			throw getException(uri);				
		}
		// Notifies each handled URI, including playlist URIs that PlaylistProvider.update does not
		// notify itself.
		sendChange(uri);
		return aRowsUpdated;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}
	protected IllegalArgumentException getException(Uri pUri)
	{
		return new IllegalArgumentException("Unknown Uri: " + pUri);

	}
	protected void sendChange(Uri pUri)
	{
		getContext().getContentResolver().notifyChange(pUri,null);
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
	protected int getItemForRow(long pID) 
	{
		return  (int) pID;
	}

	/**
	 * Inserts a new UpdateTable row holding the playlist's key and time; updateTime changes an
	 * existing row instead.
	 */
	public static void insertTime(MediaList.ISoundboardPlaylist pPlaylist,long pTime,ContentResolver pResolver)
	{
		String aKey  = YouTubePlaylistHelper.YouTubeUpdateTable.getKey(pPlaylist);
		ContentValues aValues = YouTubePlaylistHelper.YouTubeUpdateTable.updateLastUpdate(aKey,pTime);
		pResolver.insert(UPDATE_TIME_URI, aValues );			
	}
	public static void insertTime(MediaList.IYouTubePlaylist pPlaylist,long pTime,ContentResolver pResolver)
	{
		String aKey  = YouTubePlaylistHelper.YouTubeUpdateTable.getKey(pPlaylist);
		ContentValues aValues = YouTubePlaylistHelper.YouTubeUpdateTable.updateLastUpdate(aKey,pTime);
		pResolver.insert(UPDATE_TIME_URI, aValues );			
	}
	public static void updateTime(MediaList.ISoundboardPlaylist pPlaylist,long pTime,ContentResolver pResolver)
	{
		String aKey  = YouTubePlaylistHelper.YouTubeUpdateTable.getKey(pPlaylist);
		ContentValues aValues = YouTubePlaylistHelper.YouTubeUpdateTable.updateLastUpdate(aKey,pTime);
		// The where string is bound to the playlist key, so only that playlist's row changes.
		pResolver.update(UPDATE_TIME_URI, aValues,YouTubePlaylistHelper.YouTubeUpdateTable.getWhereString(), new String[] {aKey} );

	}	
	public static void updateTime(MediaList.IYouTubePlaylist pPlaylist,long pTime,ContentResolver pResolver)
	{
		String aKey  = YouTubePlaylistHelper.YouTubeUpdateTable.getKey(pPlaylist);
		ContentValues aValues = YouTubePlaylistHelper.YouTubeUpdateTable.updateLastUpdate(aKey,pTime);
		pResolver.update(UPDATE_TIME_URI, aValues,YouTubePlaylistHelper.YouTubeUpdateTable.getWhereString(), new String[] {aKey} );	


	}	

	protected static Cursor getUpdate(MediaList.ISoundboardPlaylist pPlaylist,ContentResolver pResolver)
	{
		String aKey = YouTubePlaylistHelper.YouTubeUpdateTable.getKey(pPlaylist);
		// The key is the only selection argument, and the UpdateTime query branch sizes its query
		// from that count.
		return pResolver.query(UPDATE_TIME_URI, null, null, new String[] {aKey}, null);
	}
	protected static Cursor getUpdate(MediaList.IYouTubePlaylist pPlaylist,ContentResolver pResolver)
	{
		String aKey = YouTubePlaylistHelper.YouTubeUpdateTable.getKey(pPlaylist);
		return pResolver.query(UPDATE_TIME_URI, null, null, new String[] {aKey}, null);
	}
	protected static long getUpdateTime(Cursor pCursor)
	{
		int aCol = pCursor.getColumnIndex(YouTubePlaylistHelper.YouTubeUpdateTable.COLS.LastUpdate.toString());
		// The time is read as a string and parsed, so a non-numeric value throws
		// NumberFormatException.
		return Long.parseLong(pCursor.getString(aCol));

	}
	public static long getUpdateTime(MediaList.IYouTubePlaylist pPlaylist,ContentResolver pResolver)
	{
		long aReturn = 0;
		Cursor aCursor = getUpdate(pPlaylist,pResolver);
		// When there is no row 0 is returned, which pastDay treats as long ago.
		try
		{
			// moveToFirst fails on an empty cursor, so only the first row is read, and only when
			// one exists.
			if(aCursor.moveToFirst() && (aCursor.getColumnCount()!= 0 ))
				aReturn = getUpdateTime(aCursor);
		}
		finally
		{
			// Closing in finally releases the cursor even when parsing throws.
			aCursor.close();
		}
		return aReturn;
	}
	public static boolean pastDay(long pTarget)
	{
		// A day is 1000*60*60*24 = 86,400,000 ms, which fits in an int. A target of 0 is therefore
		// past, while one from 23 hours ago is not.
		return (System.currentTimeMillis() - pTarget)>=(1000*60*60*24);
	}
	/**
	 * Same as the YouTube overload, but keyed on a soundboard playlist; it also returns 0 when no
	 * row exists.
	 */
	public static long getUpdateTime(MediaList.ISoundboardPlaylist pPlaylist,ContentResolver pResolver)
	{
		long aReturn = 0;
		Cursor aCursor = getUpdate(pPlaylist,pResolver);
		try
		{
			if(aCursor.moveToFirst() && (aCursor.getColumnCount()!= 0 ))
				aReturn = getUpdateTime(aCursor);
		}
		finally
		{
			aCursor.close();
		}
		return aReturn;	
	}
}
