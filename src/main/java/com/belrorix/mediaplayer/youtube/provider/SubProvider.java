/*
 * Base for the parts that the outer provider delegates to. It keeps the Context and offers URI
 * building, change notification, cursor notification setup and the unknown-URI exception.
 * Subclasses implement the four provider operations.
 */
package com.belrorix.mediaplayer.youtube.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public abstract class SubProvider 
{
	protected Context mContext;
	public SubProvider(Context pContext)
	{
		mContext = pContext;
	}
	protected static Uri getUri(String pString) 
	{
		return Uri.parse(String.format(YouTubeListProvider.CONTENT, YouTubeListProvider.AUTHORITY, pString));
	}
	protected void sendChange(Uri pUri)
	{
		// A null observer means no observer is skipped when the change is sent.
		mContext.getContentResolver().notifyChange(pUri,null);
	}
	protected void setupNotification(Cursor pCursor,Uri pNotificationUri)
	{
		pCursor.setNotificationUri(mContext.getContentResolver(),pNotificationUri);		
	}
	protected IllegalArgumentException getException(Uri pUri)
	{
		return new IllegalArgumentException("Unknown Uri: " + pUri);
	}
	
	public abstract Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder);
	public abstract Uri insert(Uri uri, ContentValues values);
	public abstract int delete(Uri uri, String selection, String[] selectionArgs);
	public abstract int update(Uri uri, ContentValues values, String selection,String[] selectionArgs);
}
