/*
 * Fetches the comments on one update and delivers them as a list of Comment objects. The
 * constructor builds the URL from the server and update id in the same way PostComment does. run()
 * logs that URL and fetches it through a StreamProcessor, and ReadComments parses the JSON array
 * response into one Comment per element, in order. Read and parse errors become StreamExceptions,
 * which run() reports through listener.onFailure.
 */
package com.belrorix.soundboard.task;

import android.util.Log;

import com.belrorix.soundboard.SoundboardListener;
import com.belrorix.soundboard.SoundboardRunnable;
import com.belrorix.soundboard.SoundboardServer;
import com.belrorix.soundboard.data.Comment;
import com.belrorix.stream.AbstractStreamHandler;
import com.belrorix.stream.StreamException;
import com.belrorix.stream.StreamProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveComments extends SoundboardRunnable<List<Comment>> {
	protected static final String SOUNDBOARD_PATH = "/updates/%s/comments";
	/**
	 * Starts empty and stays empty if building the URI in the constructor fails.
	 */
	protected String mUrl = "";
	
	public RetrieveComments(SoundboardServer server, String pUpdateID, SoundboardListener<List<Comment>> listener) {
		super(server, listener);
		
		String aPath = String.format(SOUNDBOARD_PATH, pUpdateID);
		try {
			// For update id "42" this gives the path /updates/42/comments, and the empty query
			// string adds a trailing "?" to the URL.
			mUrl = new URI("https", server.getServer(), aPath, "", null).toURL().toString();
		} catch (MalformedURLException e) {
			Log.e("RetrieveComments", "URI", e);
		} catch (URISyntaxException e) {
			Log.e("RetrieveComments", "URI", e);
		}
	}

	@Override
	public void run() {
		// Logs the URL under the Tracker tag before each request.
		Log.i("Tracker", "mUrl: " + mUrl);
		
		StreamProcessor<List<Comment>> aProcessor = new StreamProcessor<List<Comment>>(mUrl, new ReadComments());
		setupHeader(aProcessor);
		
		try {
			// A body that fails to read or parse throws, so it reaches onFailure.
			listener.onSuccess(aProcessor.processInputStream());
		} catch (StreamException e) {
			listener.onFailure("Stream Exception", e);
		}
		
	}
	
	static class ReadComments extends AbstractStreamHandler<List<Comment>> {

		@Override
		public List<Comment> processInputStream(InputStream is, long contentLength)
				throws StreamException {

			try {
					String aJSONString = readInputStream(is);
					JSONArray aArray = new JSONArray(aJSONString);
					// An empty JSON array gives an empty list; read or parse errors throw.
					ArrayList<Comment> list = new ArrayList<Comment>();
					
					for(int x = 0; x < aArray.length(); x++) {
						// A non-object element throws JSONException, and the whole request fails.
						JSONObject aJson = aArray.getJSONObject(x);
						Comment aComment = new Comment(aJson);
						list.add(aComment);
					}
					// Returned from inside the try, so the list is complete whenever it is
					// returned.
					return list;
			
				} catch (JSONException e) {
					Log.e("Read Comments", "JSON Error", e);
					throw new StreamException("JSON Error", 0, e);
				} catch (IOException e) {
					Log.e("Read Comments", "IO Error", e);
					throw new StreamException("IO Error", 0, e);
				}
		}

		
	}
}
