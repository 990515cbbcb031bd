/*
 * Keeps the recommended playlist IDs as one string in shared preferences and returns it as a
 * one-row ProviderCursor tagged YouTube.
 */
package com.belrorix.mediaplayer.youtube.provider;

import android.content.SharedPreferences;

public class RecommendedInfo 
{
	protected static final String RECOMMENDED_PLAYLISTS ="RECOMMENDED_PLAYLISTS";
	protected SharedPreferences mPreferences;
	public RecommendedInfo(SharedPreferences pPreferences)
	{
		mPreferences = pPreferences;
	}
	public void setRecommended(String pPlaylistIDs)
	{
		// commit writes synchronously, so a following getRecommended sees the new value.
		mPreferences.edit().putString(RECOMMENDED_PLAYLISTS, pPlaylistIDs).commit();
	}
	public ProviderCursor getRecommended()
	{
		// Yields the empty string until setRecommended has been called.
		String aValues = mPreferences.getString(RECOMMENDED_PLAYLISTS, "");
		String[] aData = new String[] {aValues};
		return new ProviderCursor(TypeWrapper.CursorType.YouTube, aData);
	}
}
