package com.belrorix.mediaplayer.youtube;

import com.belrorix.util.NetworkUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * This class handles the getting and decoding of youtube video links.
 * 
 */
public class YouTubeStream {
	/**
	 * The %s is filled with the video ID as given, without URL encoding.
	 */
	protected static final String GET_VIDEO = "http://www.youtube.com/get_video_info?video_id=%s&el=vevo";
	
	public interface VideoInfo {
		public VideoData.VideoType getType();
		public VideoData.VideoQuality getQuality();
		public String getUrl();
	}
	
	protected HttpClient mClient;
	
	public YouTubeStream(HttpClient pClient) {
		mClient = pClient;
	}
	
	/**
	 * Decode one stream link into it's component parts
	 * @param pItem - Stream as a string
	 * @return - Video data stored into a VideoInfo object
	 */
	protected static VideoInfo decodeItem(String pItem) {
		// Each item is an ampersand-separated list of key=value pairs, for example
		// "url=...&sig=...&quality=...&type=...".
		Scanner aScan = new Scanner(pItem).useDelimiter("&");

		String aUrl = "";
		String aSignature = "";
		VideoData.VideoQuality aQuality = null;
		VideoData.VideoType aType = null;
				
		while (aScan.hasNext()) {
			String aTarget = aScan.next();
			Scanner aSubScan = new Scanner(aTarget).useDelimiter("=");
			// A pair with no "=" or an empty value has the value "".
			String aKey = decode(aSubScan.next());
			String aValue = aSubScan.hasNext() ? decode(aSubScan.next()) : "";
			
			if (aKey.equals("url")) {
				aUrl = aValue;
			} else if (aKey.equals("sig")) {
				aSignature = aValue;
			} else if (aKey.equals("quality")) {
				// When several qualities match, the last one in enum order wins; when none match,
				// the value stays null.
				for (VideoData.VideoQuality aSubType : VideoData.VideoQuality.values()) {
					if (aSubType.isType(aValue)) {
						aQuality = aSubType;
					}
				}					
			} else if (aKey.equals("type")) {
				for (VideoData.VideoType aSubType : VideoData.VideoType.values()) {
					if (aSubType.isType(aValue)) {
						aType = aSubType;
					}
				}					
			}
		}
		
		// The URL is always given a signature parameter; if no "sig" key was found, the signature
		// value is empty.
		return new SolidVideo(aType, aQuality, String.format("%s&signature=%s", aUrl, aSignature));
	}
	
	/**
	 * Help function to reduce code size.
	 * @param pString - String to decode.
	 * @return - The URL decoded string, or the input if decoding is unsupported.
	 */
	protected static String decode(String pString) {
		try {
			pString = URLDecoder.decode(pString, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		return pString;
	}

	
	/**
	 * Takes the stream list and pulls each stream out into it's components.
	 * @param pStreamMap - The stream list from the returned youtube page.
	 * @param pList - List where video objects will be stored.
	 */
	protected static void decodeStreamMap(String pStreamMap, List<VideoInfo> pList) {
		// Streams are comma separated, and each one is decoded by decodeItem.
		Scanner aScan = new Scanner(pStreamMap).useDelimiter(",");			
		while (aScan.hasNext()) {
			String aTarget = aScan.next();
			VideoInfo aInfo = decodeItem(aTarget);
			pList.add(aInfo);
		}
	}

	/**
	 * This returns a list of all the streams available on youtube for a video.
	 * @param pYoutubeID - Youtube ID for the video
	 * @return - List of video objects including link and quality, empty on error
	 */
	public List<VideoInfo> getYoutubeStream(String pYoutubeID) {
		String aGetTarget = String.format(GET_VIDEO, pYoutubeID);
		try {
			HttpGet aGet = new HttpGet(aGetTarget);
			HttpResponse aResponse = mClient.execute(aGet);
			String aContent = NetworkUtils.readFromStream(aResponse.getEntity().getContent());
			
			// Any response containing "errorcode" anywhere gives an empty list.
			if (aContent.contains("errorcode")) {
				return new ArrayList<VideoInfo>();
			}

			Scanner scan = new Scanner(aContent).useDelimiter("&");
			List<VideoInfo> list = new ArrayList<VideoInfo>();
						
			while (scan.hasNext()) {
				String aTarget = scan.next();
				if (aTarget.startsWith("url_encoded_fmt_stream_map")) {
					// Skips the key name and its "=" and then URL-decodes the value once more;
					// decodeItem decodes each field again.
					decodeStreamMap(decode(aTarget.substring("url_encoded_fmt_stream_map".length() + 1, aTarget.length())),
					                list);
				}
			}
			return list;
		} catch (ClientProtocolException e) {	
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after a network failure; the caller gets an empty list in that case as
		// well.
		return new ArrayList<VideoInfo>();
	}
	
	/**
	 * Container class to hold a video link.
	 */
	protected static class SolidVideo implements VideoInfo {
		protected VideoData.VideoType mType;
		protected VideoData.VideoQuality mQuality;
		protected String mUrl;
		
		public SolidVideo(VideoData.VideoType pType, VideoData.VideoQuality pQuality, String pUrl) {
			mType = pType;
			mQuality = pQuality;
			mUrl = pUrl;
		}
		
		@Override
		public VideoData.VideoType getType() {
			return mType;
		}

		@Override
		public VideoData.VideoQuality getQuality() {
			return mQuality;
		}

		@Override
		public String getUrl() {
			return mUrl;
		}
		
		@Override
		public String toString() {
			return mType + " " + mQuality + " " + mUrl;
		}
	}
}
