/*
 * Sends all the names in one POST to the same users/<id>/artists path that RetrieveCollection
 * reads the followed list from, then passes the ids in the answer's followed array to the
 * listener.
 */
package com.belrorix.soundboard.task;

import android.util.Log;

import com.belrorix.soundboard.SoundboardListener;
import com.belrorix.soundboard.SoundboardRunnable;
import com.belrorix.soundboard.SoundboardServer;
import com.belrorix.stream.AbstractStreamHandler;
import com.belrorix.stream.StreamException;
import com.belrorix.stream.StreamProcessor;
import com.belrorix.stream.StreamType;
import com.belrorix.stream.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Follows several artists by name at once (POST users/<id>/artists with {"artists":[names]});
 * reports the ids of the artists followed.
 */
public class BulkFollowArtists extends SoundboardRunnable<List<String>> {

	protected String mUrl;
	protected List<String> mArtists;

	public BulkFollowArtists(SoundboardServer server, String pSoundboardID, List<String> pArtists,
			SoundboardListener<List<String>> listener) {
		super(server, listener);
		mArtists = pArtists;
		ArrayList<String> aParams = new ArrayList<String>();
		aParams.add(pSoundboardID);
		aParams.add(RetrieveCollection.COLLECTION);
		// With pSoundboardID "42" the path parts are users, 42 and artists, joined by StreamUtils.
		mUrl = StreamUtils.buildURLString(server.getServer(), "users", aParams);
	}

	@Override
	public void run() {
		StreamProcessor<List<String>> aProcessor = new StreamProcessor<List<String>>(mUrl, new FollowHandler());
		setupHeader(aProcessor);
		aProcessor.addRequestHeader("Content-Type", "application/json");
		try {
			JSONObject aObject = new JSONObject();
			// For names ["A", "B"] the body is {"artists":["A","B"]}, sent as UTF-8 with the JSON
			// content type set above.
			aObject.put("artists", new JSONArray(mArtists));
			// A body the handler cannot read or parse makes it return null, and that null still
			// reaches onSuccess; only a request failure reaches onFailure.
			listener.onSuccess(aProcessor.processInputStream(new StringEntity(aObject.toString(), "UTF-8")));
		} catch (JSONException e) {
			Log.e("BulkFollowArtists", "JSON Error", e);
			listener.onFailure("JSON Error", null);
		} catch (StreamException e) {
			listener.onFailure("Failed following artists", e);
		}
	}

	static class FollowHandler extends AbstractStreamHandler<List<String>> {

		@Override
		public StreamType getType() {
			return StreamType.POST_TYPE;
		}

		@Override
		public List<String> processInputStream(InputStream is, long contentLength) throws StreamException {
			try {
				// The answer must be an object with a followed array of strings, e.g.
				// {"followed":["7","9"]} gives the list 7, 9; any other shape is logged and yields
				// null.
				JSONArray aArray = new JSONObject(readInputStream(is)).getJSONArray("followed");
				List<String> aIds = new ArrayList<String>();
				for (int i = 0; i < aArray.length(); i++) {
					aIds.add(aArray.getString(i));
				}
				return aIds;
			} catch (JSONException e) {
				Log.e("BulkFollowArtists", "JSON Error", e);
			} catch (IOException e) {
				Log.e("BulkFollowArtists", "IO Error", e);
			}
			return null;
		}
	}
}
