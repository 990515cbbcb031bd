/*
 * Fetches a playlist feed as JSON and turns each entry's first link into a video ID, taken from
 * its "v" query parameter. A network or parse failure returns null instead of throwing.
 */
package com.belrorix.mediaplayer.youtube;

import android.net.Uri;
import android.util.Log;

import com.belrorix.util.NetworkUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * YouTubePlaylistData
 *
 * Convert Playlists into an internal representation to be used in the
 * YouTubeService
 *
 */

public class YouTubePlaylistData {

	/**
	 * %s is filled with the playlist ID; the fields filter keeps only each entry's alternate link
	 * href.
	 */
	protected static final String YOUTUBE_PLAYLIST_INFO =
			"https://gdata.youtube.com/feeds/api/playlists/%s?v=2&alt=json&fields=entry(link[@rel='alternate'](@href))";	
	protected HttpClient mClient;
	
	public YouTubePlaylistData(HttpClient pClient) {
		mClient = pClient;
	}
		
	public interface PlaylistData {
		List<String> getVideoInfo();
	}
	
	/**
	 * Returns null when the request fails or the JSON has no feed or entry array. The list is a
	 * fixed-size view over the ID array.
	 */
	public PlaylistData getPlaylistData(String pID) {
		String aUrl = String.format(YOUTUBE_PLAYLIST_INFO, pID);		
		HttpGet aGet = new HttpGet(aUrl);
		try {
			HttpResponse aResponse = mClient.execute(aGet);
			String aStringResponse = NetworkUtils.readFromStream(aResponse.getEntity().getContent());
			JSONObject aJSONResponse = new JSONObject(aStringResponse);
			String[] aIDs = getIDs(aJSONResponse);
			if(aIDs == null) {
				return null;
			}
			final List<String> aRetArray = Arrays.asList(aIDs);					
			return new PlaylistData() {
				@Override public List<String> getVideoInfo() {
					return aRetArray;
				}
			};
		} catch (IOException ex) {
			ex.printStackTrace();					
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	protected static String[] getIDs(JSONObject pJSON) {
		try {
			JSONObject aFeed = pJSON.getJSONObject("feed");
			JSONArray aEntry = aFeed.getJSONArray("entry");
			int aSize = aEntry.length();
			String[] aIDs = new String[aSize];
			for(int i = 0; i < aSize; i++) {
				JSONObject aItem = aEntry.getJSONObject(i);
				JSONArray aLink = aItem.getJSONArray("link");
				String aSource = getAlternate(aLink);
				aIDs[i] = aSource == null ? null : getYouTubeID(aSource);
			}
			return aIDs;
		} catch (JSONException ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	protected static String getAlternate(JSONArray pItemArray) {
		try {
			// Only the first link object is read; on a JSON error it returns null.
			JSONObject aItemObj = pItemArray.getJSONObject(0);
			return aItemObj.getString("href");			
		} catch (JSONException ex) {
			Log.e("YoutubePlaylistData", "Json Exception", ex);
		}
		return null;
	}
	
	protected static String getYouTubeID(String pSrc) {
		Uri aUri = Uri.parse(pSrc);
		// Returns null when the URL has no "v" parameter.
		return aUri.getQueryParameter("v");
	}
	
}
