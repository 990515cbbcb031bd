/*
 * Sends a like or an unlike for one update to updates/<id>/like, choosing POST or DELETE from the
 * flag given at construction, and passes the answer's text to the listener only after checking
 * that it parses as a JSON object.
 */
package com.belrorix.soundboard.task;

import com.belrorix.soundboard.SoundboardListener;
import com.belrorix.soundboard.SoundboardRunnable;
import com.belrorix.soundboard.SoundboardServer;
import com.belrorix.stream.AbstractStreamHandler;
import com.belrorix.stream.StreamException;
import com.belrorix.stream.StreamProcessor;
import com.belrorix.stream.StreamType;
import com.belrorix.stream.StreamUtils;
import com.belrorix.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Likes an update (POST updates/<id>/like) or takes the like back (DELETE), reporting the raw
 * answer.
 */
public class LikeFeedItem extends SoundboardRunnable<String> {

	protected String mUrl;
	protected boolean mLike;

	public LikeFeedItem(SoundboardServer server, String pFeedID, boolean pLike, SoundboardListener<String> listener) {
		super(server, listener);
		mLike = pLike;
		ArrayList<String> aParams = new ArrayList<String>();
		aParams.add(pFeedID);
		aParams.add("like");
		mUrl = StreamUtils.buildURLString(server.getServer(), "updates", aParams);
	}

	@Override
	public void run() {
		StreamProcessor<String> aProcessor = new StreamProcessor<String>(mUrl, new LikeHandler());
		setupHeader(aProcessor);
		try {
			// No body is sent for either method; a body that fails the check gives null to
			// onSuccess.
			listener.onSuccess(aProcessor.processInputStream());
		} catch (StreamException e) {
			Logger.error(this, "Problems liking " + mUrl, e);
			listener.onFailure("Problems liking", e);
		}
	}

	/**
	 * Not static, because getType reads mLike from the enclosing task.
	 */
	class LikeHandler extends AbstractStreamHandler<String> {

		@Override
		public StreamType getType() {
			// True gives POST to add the like, false gives DELETE to the same URL.
			return mLike ? StreamType.POST_TYPE : StreamType.DELETE_TYPE;
		}

		@Override
		public String processInputStream(InputStream stream, long contentLength) throws StreamException {
			try {
				String data = readInputStream(stream);
				// make sure the response is valid JSON
				new JSONObject(data);
				return data;
			} catch (IOException e) {
				Logger.error(this, "Problems liking", e);
			} catch (JSONException e) {
				Logger.error(this, "Problems liking", e);
			}
			return null;
		}
	}
}
