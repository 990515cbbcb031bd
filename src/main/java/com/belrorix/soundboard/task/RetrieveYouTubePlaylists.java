/*
 * Fetches playlists from the server over https and hands the parsed list to a listener. One
 * constructor targets all playlists and the other the playlists of one artist. Both build the URL
 * up front from a fresh builder from getBuilder, which sets the https scheme and uses
 * server.getServer() as the host part. run reads that URL through a StreamProcessor with a
 * ReadPlaylists handler, after setupHeader, and reports either the list or the StreamException to
 * the listener.
 */
package com.belrorix.soundboard.task;

import android.net.Uri;
import android.util.Log;

import com.belrorix.data.media.MediaList;
import com.belrorix.mediaplayer.youtube.mediaType.SoundboardPlaylist;
import com.belrorix.soundboard.SoundboardListener;
import com.belrorix.soundboard.SoundboardRunnable;
import com.belrorix.soundboard.SoundboardServer;
import com.belrorix.stream.AbstractStreamHandler;
import com.belrorix.stream.StreamException;
import com.belrorix.stream.StreamProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveYouTubePlaylists extends
		SoundboardRunnable<List<MediaList.ISoundboardPlaylist>> {

	protected String mUrl = "";

	protected static final String SOUNDBOARD_ARTISTS = "artists";
	protected static final String SOUNDBOARD_PLAYLISTS = "playlists";

	public RetrieveYouTubePlaylists(SoundboardServer server,
			SoundboardListener<List<MediaList.ISoundboardPlaylist>> pListener) {

		super(server, pListener);

		mUrl = getBuilder().appendPath(SOUNDBOARD_PLAYLISTS).build().toString();

	}

	public RetrieveYouTubePlaylists(SoundboardServer server, String pArtistId,
			SoundboardListener<List<MediaList.ISoundboardPlaylist>> pListener) {

		super(server, pListener);

		// Segments are appended in this order, so the path becomes /artists/<artist id>/playlists;
		// appendPath encodes each segment, so the artist id stays a single segment even if it
		// holds a slash.
		Uri.Builder aBuilder = getBuilder();
		aBuilder.appendPath(SOUNDBOARD_ARTISTS);
		aBuilder.appendPath(pArtistId);
		aBuilder.appendPath(SOUNDBOARD_PLAYLISTS);

		mUrl = aBuilder.toString();

	}

	public void run() {

		StreamProcessor<List<MediaList.ISoundboardPlaylist>> aProcessor = new StreamProcessor<List<MediaList.ISoundboardPlaylist>>(
				mUrl, new ReadPlaylists());

		setupHeader(aProcessor);

		try {
			listener.onSuccess(aProcessor.processInputStream());
		} catch (StreamException ex) {
			listener.onFailure("Stream Exception", ex);
		}

	}

	/**
	 * A new builder is made on every call, so no path segments carry over between the two
	 * constructors.
	 */
	protected Uri.Builder getBuilder() {
		// create base builder
		Uri.Builder aBuilder = new Uri.Builder();
		aBuilder.scheme("https");
		aBuilder.authority(server.getServer());
		return aBuilder;
	}

	/**
	 * Turns each element of the JSON array into a SoundboardPlaylist, in order. On a JSON or read
	 * error it logs and throws a StreamException, which run reports as a failure.
	 */
	static class ReadPlaylists extends
			AbstractStreamHandler<List<MediaList.ISoundboardPlaylist>> {

		@Override
		public List<MediaList.ISoundboardPlaylist> processInputStream(InputStream stream,
				long contentLength) throws StreamException {

			try {

				String aJSONString = readInputStream(stream);
				JSONArray aArray = new JSONArray(aJSONString);

				ArrayList<MediaList.ISoundboardPlaylist> list = new ArrayList<MediaList.ISoundboardPlaylist>();
				for (int i = 0; i < aArray.length(); i++) {
					JSONObject aJson = aArray.getJSONObject(i);
					SoundboardPlaylist aPlaylist = new SoundboardPlaylist(aJson);
					list.add(aPlaylist);
				}

				return list;

			} catch (JSONException ex) {
				Log.e("Read Comments", "JSON Error", ex);
			} catch (IOException ex) {
				Log.e("Read Comments", "IO Error", ex);
			}

			// Only reached after one of the catches above, since a successful parse returns
			// earlier; the original exception goes only to the log and is not attached here.
			throw new StreamException("Unreadable playlists", 0, null);

		}

	}

}
