/*
 * Posts the facebook_id and access_token pair as JSON to the login path and builds a User from the
 * answer. The HTTP client in StreamProcessor stores the answer's cookies in the shared
 * CookieDatabaseHelper store, so tasks run after it send the session without handling it
 * themselves.
 */
package com.belrorix.soundboard.task;

import android.util.Log;

import com.belrorix.soundboard.SoundboardListener;
import com.belrorix.soundboard.SoundboardRunnable;
import com.belrorix.soundboard.SoundboardServer;
import com.belrorix.soundboard.data.User;
import com.belrorix.stream.AbstractStreamHandler;
import com.belrorix.stream.StreamException;
import com.belrorix.stream.StreamProcessor;
import com.belrorix.stream.StreamType;
import com.belrorix.stream.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in to the server with a Facebook id and access token (POST /login); the server answers
 * with the user and sets the session cookie. The listener may be null.
 */
public class LoginSoundboard extends SoundboardRunnable<User> {

	public static final String SOUNDBOARD_PATH = "login";

	protected String mUrl;
	protected String mFacebookID;
	protected String mAccessToken;

	public LoginSoundboard(SoundboardServer server, String pFacebookID, String pAccessToken, SoundboardListener<User> listener) {
		super(server, listener);
		mFacebookID = pFacebookID;
		mAccessToken = pAccessToken;
		mUrl = StreamUtils.buildURLString(server.getServer(), SOUNDBOARD_PATH, null);
	}

	@Override
	public void run() {
		StreamProcessor<User> aProcessor = new StreamProcessor<User>(mUrl, new LoginHandler());
		setupHeader(aProcessor);
		aProcessor.addRequestHeader("Content-Type", "application/json");
		try {
			JSONObject aObject = new JSONObject();
			aObject.put("facebook_id", mFacebookID);
			aObject.put("access_token", mAccessToken);
			User aUser = aProcessor.processInputStream(new StringEntity(aObject.toString(), "UTF-8"));
			// Each listener call is guarded, so the task can run with no listener and still sign
			// in.
			if (listener != null) {
				listener.onSuccess(aUser);
			}
		} catch (JSONException e) {
			Log.e("LoginSoundboard", "JSON Error", e);
			if (listener != null) {
				// A JSON error here comes from building the request body, before anything is sent,
				// so there is no exception to pass on.
				listener.onFailure("JSON Error", null);
			}
		} catch (StreamException e) {
			Log.e("LoginSoundboard", "Login failed", e);
			if (listener != null) {
				listener.onFailure("Login failed", e);
			}
		}
	}

	static class LoginHandler extends AbstractStreamHandler<User> {

		@Override
		public StreamType getType() {
			return StreamType.POST_TYPE;
		}

		@Override
		public User processInputStream(InputStream is, long contentLength) throws StreamException {
			try {
				// A body that is not a JSON object, or cannot be read, is logged and gives null,
				// which run still passes to onSuccess as the user.
				return new User(new JSONObject(readInputStream(is)));
			} catch (JSONException e) {
				Log.e("LoginSoundboard", "JSON Error", e);
			} catch (IOException e) {
				Log.e("LoginSoundboard", "IO Error", e);
			}
			return null;
		}
	}
}
