/*
 * Reuses RetrieveUserFeed's run and feed parsing, and only swaps the URL for artists/<artist
 * id>/feed.
 */
package com.belrorix.soundboard.task;

import com.belrorix.soundboard.SoundboardListener;
import com.belrorix.soundboard.SoundboardServer;
import com.belrorix.soundboard.data.UserFeed;
import com.belrorix.stream.StreamUtils;

import java.util.ArrayList;

/**
 * Retrieves the updates posted for one artist: artists/<artist id>/feed
 */
public class RetrieveArtistFeed extends RetrieveUserFeed {

	public RetrieveArtistFeed(SoundboardServer server, SoundboardListener<UserFeed> listener, String pArtistID) {
		// The parent first builds a users URL from a null id with offset and limit 0; the
		// assignment below replaces it, so this request has no offset or limit query.
		super(server, listener, null, 0, 0);

		ArrayList<String> aParams = new ArrayList<String>();
		aParams.add(pArtistID);
		aParams.add(SOUNDBOARD_ACTION);
		mUrl = StreamUtils.buildURLString(server.getServer(), "artists", aParams);
	}
}
