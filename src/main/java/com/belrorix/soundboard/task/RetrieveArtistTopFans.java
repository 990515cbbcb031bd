/*
 * Sets up a top-fans request for one artist, leaving the fetch to RetrieveTopFans and only
 * supplying its URL.
 */
package com.belrorix.soundboard.task;

import com.belrorix.data.ISoundboard;
import com.belrorix.soundboard.SoundboardListener;
import com.belrorix.soundboard.SoundboardServer;
import com.belrorix.stream.RequestParameter;
import com.belrorix.stream.StreamUtils;

import java.util.ArrayList;
import java.util.List;

public class RetrieveArtistTopFans extends RetrieveTopFans {
	public static final String PATH = "artists/%s/top_fans"; 
	
	public RetrieveArtistTopFans(SoundboardServer server, String pArtistID, SoundboardListener<List<ISoundboard.FanData>> listener) {
		super(server, listener);
		
		ArrayList<RequestParameter> aParamList = new ArrayList<RequestParameter>();
		aParamList.add(new RequestParameter("d", "3"));
		aParamList.add(new RequestParameter("limit", "20"));

		// For artist id "7" the path is artists/7/top_fans, sent with the fixed parameters d=3 and
		// limit=20.
		mUrl = StreamUtils.buildURLRequestString(server.getServer(), String.format(PATH, pArtistID), aParamList);
	}
}
