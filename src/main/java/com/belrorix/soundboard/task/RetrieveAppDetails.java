/*
 * Fetches app_details with a GET, since DetailsHandler keeps the default request type, and fills
 * an AppDetails with the app_id and permissions strings from the answer. The permissions stay one
 * string as the server sends it; nothing here splits them.
 */
package com.belrorix.soundboard.task;

import android.util.Log;

import com.belrorix.soundboard.SoundboardListener;
import com.belrorix.soundboard.SoundboardRunnable;
import com.belrorix.soundboard.SoundboardServer;
import com.belrorix.soundboard.data.AppDetails;
import com.belrorix.stream.AbstractStreamHandler;
import com.belrorix.stream.StreamException;
import com.belrorix.stream.StreamProcessor;
import com.belrorix.stream.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrieves the Facebook app id and permissions that the app signs in with (GET /app_details).
 */
public class RetrieveAppDetails extends SoundboardRunnable<AppDetails> {

	protected String mUrl;

	public RetrieveAppDetails(SoundboardServer server, SoundboardListener<AppDetails> listener) {
		super(server, listener);
		mUrl = StreamUtils.buildURLString(server.getServer(), "app_details", null);
	}

	@Override
	public void run() {
		StreamProcessor<AppDetails> aProcessor = new StreamProcessor<AppDetails>(mUrl, new DetailsHandler());
		setupHeader(aProcessor);
		try {
			// A handler that logged a read or parse error gives null, which still goes to
			// onSuccess.
			listener.onSuccess(aProcessor.processInputStream());
		} catch (StreamException e) {
			listener.onFailure("Failed getting app details", e);
		}
	}

	static class DetailsHandler extends AbstractStreamHandler<AppDetails> {

		@Override
		public AppDetails processInputStream(InputStream is, long contentLength) throws StreamException {
			try {
				JSONObject aObject = new JSONObject(readInputStream(is));
				AppDetails aDetails = new AppDetails();
				// A missing key leaves that field null rather than failing the parse, so an answer
				// of {} gives details with both fields null.
				aDetails.appId = aObject.optString("app_id", null);
				aDetails.permissions = aObject.optString("permissions", null);
				return aDetails;
			} catch (JSONException e) {
				Log.e("RetrieveAppDetails", "JSON Error", e);
			} catch (IOException e) {
				Log.e("RetrieveAppDetails", "IO Error", e);
			}
			return null;
		}
	}
}
