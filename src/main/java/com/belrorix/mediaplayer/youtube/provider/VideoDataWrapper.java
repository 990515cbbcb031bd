/*
 * Carries a VideoData through a ProviderCursor. createVideoData encodes it into column 0, tagged
 * VideoInfo. The constructor reads the tag, decodes column 0 and rebuilds the VideoData from that
 * input.
 */
package com.belrorix.mediaplayer.youtube.provider;

import android.database.Cursor;

import com.belrorix.mediaplayer.youtube.VideoData;

import java.io.ObjectInput;

public class VideoDataWrapper extends TypeWrapper
{
	protected VideoData mVideoData;
	public VideoDataWrapper(Cursor pCursor)
	{
		super(pCursor);
		ObjectInput aItemInput;
		// getInput gives null for an empty column, and that null is passed straight to the
		// VideoData constructor.
		aItemInput = getInput(pCursor.getString(0));
		mVideoData = new VideoData(aItemInput);

	}
	public VideoData getData()
	{
		return mVideoData;
	}
	public static ProviderCursor createVideoData(VideoData pData)
	{				
		return createVideoData(encodeObject(pData));
	}
	public static ProviderCursor createVideoData(String pEncodedData)
	{
		String[] aValues = new String[]{pEncodedData}; 
		return new ProviderCursor(CursorType.VideoInfo,aValues);
	}	
}
