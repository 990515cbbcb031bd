/*
 * Builds users/<soundboard id>/<kind> from one of the three constants and reads the answer with
 * RetrieveArtists.ArtistIdHandler into a list of ArtistInfo.
 */
package com.belrorix.soundboard.task;

import com.belrorix.soundboard.SoundboardListener;
import com.belrorix.soundboard.SoundboardRunnable;
import com.belrorix.soundboard.SoundboardServer;
import com.belrorix.soundboard.data.ArtistInfo;
import com.belrorix.stream.StreamException;
import com.belrorix.stream.StreamProcessor;
import com.belrorix.stream.StreamUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Retrieves a list of artists for a user: the followed ones (users/<id>/artists), the recommended
 * ones (users/<id>/recommended_artists) or the trending ones (users/<id>/trending_artists).
 */
public class RetrieveCollection extends SoundboardRunnable<List<ArtistInfo>> {

	public static final String COLLECTION = "artists";
	public static final String RECOMMENDED = "recommended_artists";
	public static final String TRENDING = "trending_artists";

	protected String mUrl;

	public RetrieveCollection(SoundboardServer server, String pSoundboardID, String pKind,
			SoundboardListener<List<ArtistInfo>> listener) {
		super(server, listener);
		ArrayList<String> aParams = new ArrayList<String>();
		aParams.add(pSoundboardID);
		// pKind goes into the path as given; COLLECTION, RECOMMENDED and TRENDING are the values
		// this class offers, and BulkFollowArtists posts to the COLLECTION path.
		aParams.add(pKind);
		mUrl = StreamUtils.buildURLString(server.getServer(), "users", aParams);
	}

	@Override
	public void run() {
		StreamProcessor<List<ArtistInfo>> aProcessor = new StreamProcessor<List<ArtistInfo>>(mUrl,
				new RetrieveArtists.ArtistIdHandler());
		setupHeader(aProcessor);
		try {
			// The request method is whatever the shared handler's getType gives, and its result
			// goes to onSuccess unchanged.
			listener.onSuccess(aProcessor.processInputStream());
		} catch (StreamException e) {
			listener.onFailure("Failed getting artists", e);
		}
	}
}
