/*
 * Asynchronous playlist lookups, delivered through Response callbacks, either general or for a
 * category identifier.
 */
package com.belrorix.data;

import com.belrorix.data.media.MediaList;

import java.util.List;

public interface ISoundboardPlaylists {
	public void getYouTubePlaylists(Response<List<MediaList.ISoundboardPlaylist>> pCallback);
	
	public void getRecommendedPlaylists(String pCategoryID, Response<List<MediaList.ISoundboardPlaylist>> pCallback);
}
