/*
 * Fetches the fans who liked a given update, reusing RetrieveFans with a likers URL.
 */
package com.belrorix.soundboard.task;

import com.belrorix.data.ISoundboard;
import com.belrorix.soundboard.SoundboardListener;
import com.belrorix.soundboard.SoundboardServer;
import com.belrorix.stream.StreamUtils;

import java.util.ArrayList;
import java.util.List;

public class RetrieveFeedLikers extends RetrieveFans {
	public RetrieveFeedLikers(SoundboardServer pServer,
			String pFeedID,
			SoundboardListener<List<ISoundboard.FanData>> pListener) {
		super(pServer, buildURL(pFeedID, pServer), pListener);
	}

	/**
	 * Static because it runs inside the super(...) call, before the instance exists. For feed id
	 * "9" it passes the base "updates" with the segments "9" and then "likers".
	 */
	private static String buildURL(String pFeedId, SoundboardServer pServer) {
		ArrayList<String> params = new ArrayList<String>();
		params.add(pFeedId);
		params.add("likers");
		
		return StreamUtils.buildURLString(pServer.getServer(), "updates", params);
	}
}
