/*
 * Looks up a video link for a song in one of two ways. One sends a JSON query to a Songbird host
 * supplied by SoundboardServer; the other searches a YouTube Atom feed and parses XML. Each public
 * method URL-encodes its input into a template and passes the URL and a handler to a
 * StreamProcessor. Both log failures and return null.
 */
package com.belrorix.youtube;

import android.os.Build;
import android.util.Log;
import android.util.Xml;

import com.belrorix.soundboard.SoundboardServer;
import com.belrorix.stream.AbstractStreamHandler;
import com.belrorix.stream.StreamException;
import com.belrorix.stream.StreamProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Normalizer;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class YoutubeLink {
	/**
	 * Takes one encoded query and asks for only the single most relevant result.
	 */
	protected static String mYoutubeSearch = "https://gdata.youtube.com/feeds/api/videos?q=%s&max-results=1&orderBy=relevance";
	/**
	 * Placeholders are filled in order with server host, encoded title and encoded artist.
	 */
	protected static String mSongbirdSearch = "https://%s/videos?title=%s&name=%s";
	
	/**
	 * Returns null if encoding throws, though every Java runtime must support UTF-8.
	 */
	protected static String getURL(String pString) {
		String aRet = null;
		try {
			aRet = URLEncoder.encode(pString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("YoutubeLink","URL Encoding Error");
		}
		return aRet;
	}

	public static String getSongbirdLink(String pArtist, String pTitle) {
		// Normalizer is only used on Gingerbread or later. NFD splits accented letters, so "é"
		// becomes "e" plus a combining accent and encodes as "e%CC%81".
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			pArtist = Normalizer.normalize(pArtist, Normalizer.Form.NFD);
			pTitle = Normalizer.normalize(pTitle, Normalizer.Form.NFD);
		}
		pArtist = getURL(pArtist);
		pTitle = getURL(pTitle);
		
		
		String aRet = null;
		
		try{
			
			// Title precedes artist to match the title= and name= order in the template. For
			// artist "AC DC", name becomes "AC+DC".
			String aSearchString = String.format(mSongbirdSearch, SoundboardServer.get().getServer(), pTitle, pArtist);
			StreamProcessor<String> aProcessor = new StreamProcessor<String>(aSearchString, new SongbirdHandler());
			aRet = aProcessor.processInputStream();
			
		} catch(StreamException ex){
			Log.e("YoutubeLink","IOException",ex);
		}
		
		return aRet;
	}
	
	public static String getYoutubeLink(String pSearch){
		
		pSearch = Normalizer.normalize(pSearch, Normalizer.Form.NFD);

		
		try{
			
			// Encoding is done inline here, so its checked exception is caught below rather than
			// in getURL.
			String aSearchString = String.format(mYoutubeSearch, URLEncoder.encode(pSearch,"UTF-8"));
			StreamProcessor<String> aProcessor = new StreamProcessor<String>(aSearchString, new YoutubeHandler());
			return aProcessor.processInputStream();
			
		} catch(StreamException ex){
			Log.e("YoutubeLink","Error getting Youtube", ex);
		}catch(UnsupportedEncodingException e){
			Log.e("YoutubeLink","Error encoding", e);
		}
		
		return null;
	}
	
	/**
	 * Returns the href of the first rel="alternate" link in the feed's first entry, or null.
	 */
	static class YoutubeHandler extends AbstractStreamHandler<String>{
		 @Override
		public String processInputStream(InputStream stream, long contentLength) throws StreamException {
				try {
					String aRet = null;
					XmlPullParser aParser = Xml.newPullParser();
					aParser.setInput(stream, null);
					aParser.nextTag();
					// Throws unless the root element is feed; the exception is caught below,
					// giving null.
					aParser.require(XmlPullParser.START_TAG, null, "feed");
					while(aParser.next() != XmlPullParser.END_TAG){
						if(aParser.getEventType() != XmlPullParser.START_TAG){
							continue;
						}else if(aParser.getName().equals("entry")){
							// Only the first entry is examined, whether or not it yields a link.
							return readEntry(aParser);
						}else{
							skip(aParser);
						}
					}
					return aRet;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				return null;
		 }
		
		/**
		 * Returns the first non-null result of readLink among the entry's children and skips other
		 * children whole.
		 */
		protected String readEntry(XmlPullParser pParser) throws XmlPullParserException, IOException {
			while(pParser.next() != XmlPullParser.END_TAG){
				if(pParser.getEventType() != XmlPullParser.START_TAG){
					continue;
				}
				if(pParser.getName().equals("link")){
					String ret = readLink(pParser);
					if(ret != null){
						return ret;
					}
				}
				skip(pParser);
			}
			return null;
		}

		protected String readLink(XmlPullParser pParser) throws XmlPullParserException, IOException {
			pParser.require(XmlPullParser.START_TAG, null, "link");
			String aRet = null;
			// Walks consecutive link tags until one with rel="alternate" is found
			while(aRet == null && pParser.getName().equals("link")){
				if("alternate".equals(pParser.getAttributeValue(null, "rel"))){
					// The continue re-tests the loop condition, which now fails because aRet is
					// set.
					aRet = pParser.getAttributeValue(null, "href");
					continue;
				}
				pParser.nextTag();
			}
			return aRet;
		}

		/**
		 * Consumes the current element and its descendants. For <author><name/></author>, depth
		 * goes 1, 2, 1, 0.
		 */
		private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		    if (parser.getEventType() != XmlPullParser.START_TAG) {
		        throw new IllegalStateException();
		    }
		    int depth = 1;
		    while (depth != 0) {
		        switch (parser.next()) {
		        case XmlPullParser.END_TAG:
		            depth--;
		            break;
		        case XmlPullParser.START_TAG:
		            depth++;
		            break;
		        }
		    }
		}
	}
	
	/**
	 * Parses the whole body as JSON and returns its "url" string, or null if it is absent or
	 * reading fails.
	 */
	static class SongbirdHandler extends AbstractStreamHandler<String>{
		@Override
		public String processInputStream(InputStream stream, long contentLength) throws StreamException {
			String aRet = null;
			try {
				String aJSON = readInputStream(stream);
				JSONObject aObject;
				aObject = new JSONObject(aJSON);
				if(aObject.has("url")){
					aRet = aObject.getString("url");
				}
			} catch (JSONException e) {
				Log.e("YoutubeLink","Error with JSON", e);
			}catch (IOException e) {
				e.printStackTrace();
			}
			return aRet;
		}

	}

}
