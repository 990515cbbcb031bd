/*
 * Downloads a list of fans from a URL chosen by the caller and delivers them as FanData.
 * Subclasses such as RetrieveFeedLikers only compute the URL and pass it to this constructor.
 * run() fetches that URL through a StreamProcessor, and FansHandler wraps each element of the JSON
 * array response in a TopFan.
 */
package com.belrorix.soundboard.task;

import android.util.Log;

import com.belrorix.data.ISoundboard;
import com.belrorix.soundboard.SoundboardListener;
import com.belrorix.soundboard.SoundboardRunnable;
import com.belrorix.soundboard.SoundboardServer;
import com.belrorix.soundboard.data.TopFan;
import com.belrorix.stream.AbstractStreamHandler;
import com.belrorix.stream.StreamException;
import com.belrorix.stream.StreamProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RetrieveFans extends SoundboardRunnable<List<ISoundboard.FanData>> {
	protected String mUrl;
	
	public RetrieveFans(SoundboardServer pServer, String pUrl, SoundboardListener<List<ISoundboard.FanData>> pListener) {
		super(pServer, pListener);
		mUrl = pUrl;
	}

	@Override
	public void run() {
		try {
			// Only a StreamException from the processor reaches onFailure here.
			StreamProcessor<List<ISoundboard.FanData>> processor = new StreamProcessor<List<ISoundboard.FanData>>(mUrl, new FansHandler());
			setupHeader(processor);
			
			listener.onSuccess(processor.processInputStream());
		}
		catch (StreamException e) {
			listener.onFailure("Failed getting fans", e);
		}

	}

	static class FansHandler extends AbstractStreamHandler<List<ISoundboard.FanData>> {

		@Override
		public List<ISoundboard.FanData> processInputStream(InputStream is, long contentLength) throws StreamException {

			List<ISoundboard.FanData> fans = null;
			try {
				JSONArray aJSONArray = new JSONArray(readInputStream(is));
				fans = new ArrayList<ISoundboard.FanData>();
				
				for(int x = 0; x < aJSONArray.length(); x++) {
					ISoundboard.FanData aFan = new TopFan(aJSONArray.getJSONObject(x));
					fans.add(aFan);
				}
				
			} catch (JSONException e) {
				Log.e(getClass().getSimpleName(), "Failed to parse JSON", e);
				// Read and parse errors are logged and give null instead of throwing, so run()
				// then passes null to onSuccess rather than calling onFailure.
				fans = null;
			} catch (IOException e) {
				Log.e(getClass().getSimpleName(), "Failed to Read", e);
				fans = null;
			}
			
			return fans;
		}
		
	}	
}
