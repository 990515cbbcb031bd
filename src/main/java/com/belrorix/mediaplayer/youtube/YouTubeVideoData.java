package com.belrorix.mediaplayer.youtube;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles the getting of video meta data from an ID.
 * 
 */
public class YouTubeVideoData {
	/**
	 * The fields filter asks only for title and media:group/yt:duration, so the entry holds
	 * nothing else.
	 */
	protected static final String YOUTUBE_INFO = "https://gdata.youtube.com/feeds/api/videos/%s?v=2&alt=json&fields=media:group(yt:duration),title";
	protected HttpClient mClient;
	
	public interface VideoData {
		public String getTitle();
		public int getDuration();
	}
	
	public YouTubeVideoData(HttpClient pClient) {
		mClient = pClient;
	}
	
	/**
	 * This function will return a VideoData object.
	 * @param pID - Youtube ID of the video.
	 * @return - VideoData object on success, null otherwise.
	 */
	public VideoData getData(String pID) {
		String aTargetURL = String.format(YOUTUBE_INFO, pID);
		HttpGet aGet = new HttpGet(aTargetURL);
		
		String aTitle;
		int aDuration;
		
		try {
			HttpResponse aResponse = mClient.execute(aGet);			
			// getEntity() can be null for a response with no body, and that would throw here.
			String aStringResponse = readFromStream(aResponse.getEntity().getContent());

			JSONObject aEntry = getEntry(aStringResponse);
			if (aEntry == null) {
				return null;
			}
			// The duration falls back to 0 and the title to null, so a partial entry still returns
			// a VideoData.
			aDuration = getDuration(aEntry);
			aTitle = getTitle(aEntry);
			
		} catch (IOException e) {
			return null;
		}
		
		return getData(aTitle, aDuration);
	}

	/**
	 * Help method to reduce code.
	 * @param pTitle string title - Automatically added to the data object.
	 * @param pDuration int duration - Automatically added to the data object.
	 * @return VideoData with aTitle and aDuration as data properties.
	 */
	protected VideoData getData(final String pTitle, final int pDuration) {
		// The title and duration are captured as final values, so the result cannot be changed.
		return new VideoData() {

			@Override
			public String getTitle() {
				return pTitle;
			}

			@Override
			public int getDuration() {
				return pDuration;
			}
			
		};
	}
	
	/**
	 * Reads an input stream and converts it to a string
	 * @param pStream IPut stream as an InputStream.
	 * @return Stream data as a String
	 * @throws IOException On error.
	 */
	protected static String readFromStream(InputStream pStream) throws IOException {
		// The bytes are gathered first and turned into text once, with the platform charset, so a
		// multibyte character that spans two 512-byte reads stays whole.
		byte[] aBuffer = new byte[512];
		ByteArrayOutputStream aBytes = new ByteArrayOutputStream();
		int aCount = 0;
		while ((aCount = pStream.read(aBuffer, 0, aBuffer.length)) != -1) {
			aBytes.write(aBuffer, 0, aCount);
		}
		return aBytes.toString();
	}
	
	/**
	 * This function will extract the Entry object from the http response.
	 * @param pResponse Http response as a string.
	 * @return JSON object on success, null on error.
	 */
	protected static JSONObject getEntry(String pResponse) {
		try {
			JSONObject jsonObject = new JSONObject(pResponse);
			return jsonObject.getJSONObject("entry");
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		return null;
	}
	
	/**
	 * This function will get the duration of the video from the returned
	 *   json data.
	 * @param jsonObject JSON entry data.
	 * @return Video duration as an integer, 0 on error.
	 */
	protected static int getDuration(JSONObject jsonObject) {
		try {
			// The JSON names use "$" where the XML names use ":", so yt:duration appears as
			// "yt$duration".
			jsonObject = jsonObject.getJSONObject("media$group").getJSONObject("yt$duration");
			return jsonObject.getInt("seconds");
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * This function will get the title of the video from the returned
	 *   json data.
	 * @param jsonObject JSON entry data.
	 * @return Video title, null on error.
	 */
	protected static String getTitle(JSONObject jsonObject) {
		try {
			JSONObject aTitle = jsonObject.getJSONObject("title");
			// In this JSON form the text of an element is held under "$t".
			return aTitle.getString("$t");
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		
		return null;
	}
}
