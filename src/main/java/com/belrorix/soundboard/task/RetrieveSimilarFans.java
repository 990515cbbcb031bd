/*
 * Sets up a request for fans similar to one user, supplying only the URL to RetrieveTopFans.
 */
package com.belrorix.soundboard.task;

import com.belrorix.data.ISoundboard;
import com.belrorix.soundboard.SoundboardListener;
import com.belrorix.soundboard.SoundboardServer;
import com.belrorix.stream.StreamUtils;

import java.util.List;

public class RetrieveSimilarFans extends RetrieveTopFans {
	protected static final String PATH = "/users/%s/similar"; 
	
	public RetrieveSimilarFans(SoundboardServer server, String pSoundboardID, SoundboardListener<List<ISoundboard.FanData>> listener) {
		super(server, listener);
		
		String aSubString = String.format(PATH, pSoundboardID);
		// For id "12" the path is /users/12/similar, sent with no query parameters.
		mUrl = StreamUtils.buildURLRequestString(server.getServer(), aSubString, null);
	}
}
