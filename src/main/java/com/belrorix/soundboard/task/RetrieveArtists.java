/*
 * Searches the server for artists by name and delivers the matches as a list of ArtistInfo. The
 * constructor turns the name and a maximum count into a search URL. run() fetches it through a
 * StreamProcessor, and ArtistIdHandler parses the response, a JSON array of objects, into
 * ArtistInfo entries in server order. Read and parse errors become StreamExceptions, which run()
 * reports through onFailure.
 */
package com.belrorix.soundboard.task;

import android.util.Log;

import com.belrorix.soundboard.SoundboardListener;
import com.belrorix.soundboard.SoundboardRunnable;
import com.belrorix.soundboard.SoundboardServer;
import com.belrorix.soundboard.data.ArtistInfo;
import com.belrorix.stream.AbstractStreamHandler;
import com.belrorix.stream.RequestParameter;
import com.belrorix.stream.StreamException;
import com.belrorix.stream.StreamProcessor;
import com.belrorix.stream.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveArtists extends SoundboardRunnable<List<ArtistInfo>> {
	/**
	 * Log tag used for JSON parse errors; read errors log under the handler's class name instead.
	 */
	static final String TAG = "ArtistId";
	
	public static final	String SOUNDBOARD_PATH = "/search";
	protected String mUrl;
	private int mMax;
	
	/**
	 * For artistName "blue" and aMax 5, the request carries q=blue and max=5. The count is only
	 * sent to the server and is not applied to the parsed list.
	 */
	public RetrieveArtists(SoundboardServer server, SoundboardListener<List<ArtistInfo>> listener, String artistName, int aMax) {
		super(server, listener);
		
		mMax = aMax;
		ArrayList<RequestParameter> parameters = new ArrayList<RequestParameter>();
		parameters.add(new RequestParameter("q", artistName));
		parameters.add(new RequestParameter("max", Integer.toString(mMax)));
		
		mUrl = StreamUtils.buildURLRequestString(server.getServer(), SOUNDBOARD_PATH, parameters);
	}
	

	@Override
	public void run() {
		try {
			StreamProcessor<List<ArtistInfo>> processor = new StreamProcessor<List<ArtistInfo>>(mUrl, new ArtistIdHandler());
			setupHeader(processor);
			
			// A body that fails to parse throws, so it is reported through onFailure.
			listener.onSuccess(processor.processInputStream());
		}
		catch (StreamException e) {
			listener.onFailure("Failed getting Artist Info", e);
		}
	}
	
	static class ArtistIdHandler extends AbstractStreamHandler<List<ArtistInfo>> {

		@Override
		public List<ArtistInfo> processInputStream(InputStream is, long contentLength)
				throws StreamException {
			// Any parse or read error throws instead of returning a partial list.
			List<ArtistInfo> list = null;

			try {
				String aJsonString = readInputStream(is);
				JSONArray aJsonArray = new JSONArray(aJsonString);
				
				int length = aJsonArray.length();
				// Sized to the array length, since every element becomes one entry.
				list = new ArrayList<ArtistInfo>(length);

				for (int x = 0; x < length; x++) {
					// Each element is cast straight to JSONObject, so every element must be an
					// object for the cast to succeed.
					JSONObject aJsonObject = (JSONObject)aJsonArray.get(x);
					ArtistInfo aArtist = new ArtistInfo(aJsonObject);
					list.add(aArtist);
				}
			} catch (JSONException e) {
				Log.e(TAG, "JSON Parse Error", e);
				throw new StreamException("JSON Parse Error", 0, e);
			} catch (IOException e) {
				Log.e(getClass().getSimpleName(), "Problems getting Artist Info", e);
				throw new StreamException("Problems getting Artist Info", 0, e);
			}
			
			return list;
		}
		
	}

}
