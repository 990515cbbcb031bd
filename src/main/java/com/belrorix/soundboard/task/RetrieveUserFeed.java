/*
 * Builds the feed URL once in the constructor and, in run, fetches it with a GET and parses the
 * JSON array into a UserFeed. RetrieveArtistFeed subclasses it and replaces mUrl, so run has to
 * read the URL from the field rather than rebuild it.
 */
package com.belrorix.soundboard.task;

import android.util.Log;

import com.belrorix.soundboard.SoundboardListener;
import com.belrorix.soundboard.SoundboardRunnable;
import com.belrorix.soundboard.SoundboardServer;
import com.belrorix.soundboard.data.UserFeed;
import com.belrorix.stream.AbstractStreamHandler;
import com.belrorix.stream.StreamException;
import com.belrorix.stream.StreamProcessor;
import com.belrorix.stream.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Retrieves one page of a user's feed: users/<soundboard id>/feed?offset=..&limit=..
 */
public class RetrieveUserFeed extends SoundboardRunnable<UserFeed> {

	public static final String SOUNDBOARD_ACTION = "feed";

	protected String mUrl;
	protected String mSoundboardID;

	public RetrieveUserFeed(SoundboardServer server, SoundboardListener<UserFeed> listener,
			String pSoundboardID, int pOffset, int pLimit) {
		super(server, listener);
		mSoundboardID = pSoundboardID;

		ArrayList<String> aParams = new ArrayList<String>();
		aParams.add(pSoundboardID);
		aParams.add(SOUNDBOARD_ACTION);
		// With offset 20 and limit 10 the query appended to the path is ?offset=20&limit=10; the
		// pair is fixed when the task is built, so each page needs a new task.
		mUrl = StreamUtils.buildURLString(server.getServer(), "users", aParams)
				+ String.format("?offset=%1$d&limit=%2$d", pOffset, pLimit);
	}

	@Override
	public void run() {
		StreamProcessor<UserFeed> aProcessor = new StreamProcessor<UserFeed>(mUrl, new FeedHandler());
		setupHeader(aProcessor);
		try {
			// A handler that hit a read or parse error gives null here, and that goes to onSuccess
			// too.
			listener.onSuccess(aProcessor.processInputStream());
		} catch (StreamException e) {
			listener.onFailure("Failed getting the feed", e);
		}
	}

	/**
	 * Parses a JSON array of updates; a read or parse error gives null.
	 */
	static class FeedHandler extends AbstractStreamHandler<UserFeed> {

		@Override
		public UserFeed processInputStream(InputStream is, long contentLength) throws StreamException {
			try {
				return new UserFeed(new JSONArray(readInputStream(is)));
			} catch (JSONException e) {
				Log.e("RetrieveUserFeed", "JSON Error", e);
			} catch (IOException e) {
				Log.e("RetrieveUserFeed", "IO Error", e);
			}
			return null;
		}
	}
}
