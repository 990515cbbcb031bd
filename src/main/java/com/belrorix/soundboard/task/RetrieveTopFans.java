/*
 * Fetches a list of trending fans from the server and hands it to a listener. The constructor
 * builds the request URL once, from the server address, the users/trending path and two query
 * parameters. run then reads that URL through a StreamProcessor with a FansHandler, after adding
 * the shared headers. It reports the parsed list through onSuccess, or the StreamException through
 * onFailure.
 */
package com.belrorix.soundboard.task;

import android.util.Log;

import com.belrorix.data.ISoundboard;
import com.belrorix.soundboard.SoundboardListener;
import com.belrorix.soundboard.SoundboardRunnable;
import com.belrorix.soundboard.SoundboardServer;
import com.belrorix.soundboard.data.TopFan;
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

public class RetrieveTopFans extends SoundboardRunnable<List<ISoundboard.FanData>> {

	protected static final String PATH = "users/trending";
	protected String mUrl;

	public RetrieveTopFans(SoundboardServer server, SoundboardListener<List<ISoundboard.FanData>> listener) {
		super(server, listener);
		ArrayList<RequestParameter> aParamList = new ArrayList<RequestParameter>();
		// The query is fixed here at construction, so every run of this task sends d=3 and
		// limit=20; other values need a new task.
		aParamList.add(new RequestParameter("d", "3"));
		aParamList.add(new RequestParameter("limit", "20"));
		mUrl = StreamUtils.buildURLRequestString(server.getServer(), PATH, aParamList);
	}

	public void run() {
		try {

			StreamProcessor<List<ISoundboard.FanData>> processor = new StreamProcessor<List<ISoundboard.FanData>>(mUrl, new FansHandler());
			setupHeader(processor);

			List<ISoundboard.FanData> aRetList = processor.processInputStream();
			Log.i("Tracker", "Fan return size: " + aRetList.size());

			listener.onSuccess(aRetList);

		} catch (StreamException ex) {
			listener.onFailure("Failed getting Top Artists", ex);
		}
	}

	/**
	 * Reads the whole response as text, parses it as a JSON array and wraps each element in a
	 * TopFan, keeping array order, so an empty array gives an empty list. A read or parse error,
	 * including an element that is not an object, is logged and rethrown as a StreamException
	 * carrying the cause, which run turns into onFailure.
	 */
	static class FansHandler extends AbstractStreamHandler<List<ISoundboard.FanData>> {

		@Override
		public List<ISoundboard.FanData> processInputStream(InputStream stream, long contentLength) throws StreamException {

			try {

				JSONArray aArray = new JSONArray(readInputStream(stream));
				ArrayList<ISoundboard.FanData> list = new ArrayList<ISoundboard.FanData>();

				for (int i = 0; i < aArray.length(); i++) {
					list.add(new TopFan(aArray.getJSONObject(i)));
				}

				return list;

			} catch (JSONException ex) {
				Log.e(getClass().getSimpleName(), "Failed to parse JSON", ex);
				throw new StreamException("Failed to parse JSON", 0, ex);
			} catch (IOException ex) {
				Log.e(getClass().getSimpleName(), "Failed to Read", ex);
				throw new StreamException("Failed to Read", 0, ex);
			}
		}

	}

}
