/*
 * Mutable record of a video's container type, loading state and pixel size. It is externalizable,
 * so it can be written out and rebuilt field by field. Callers can create one directly, such as
 * the Loading placeholder with a null type and zero size, and update its size and state later.
 */
package com.belrorix.mediaplayer.youtube;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class VideoData implements Externalizable {

	protected VideoType mType;
	protected VideoState mState;
	protected int mVideoWidth = 0;
	protected int mVideoHeight;
	
	/**
	 * Height comes before width in this parameter list, the reverse of updateVideoSize's field
	 * pairing in callers that pass width first.
	 */
	public VideoData(VideoType pType, int pVideoHeight, int pVideoWidth, VideoState pState)
	{
		mState = pState;
		mType = pType;
		mVideoHeight = pVideoHeight;
		mVideoWidth = pVideoWidth;
	}
	
	/**
	 * Fills the fields through readExternal; if the read fails, the stack trace is printed and any
	 * unread fields keep their defaults (null or 0).
	 */
	public VideoData(ObjectInput pInput)
	{
		try {
			readExternal(pInput);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public int getVideoHeight() {
		return mVideoHeight;
	}
	
	public int getVideoWidth() {
		return mVideoWidth;
	}
	
	public VideoType getType() {
		return mType;
	}
	
	public VideoState getState() {
		return mState;
	}

	public void updateVideoSize(int pVideoHeight, int pVideoWidth) {
		mVideoHeight = pVideoHeight;
		mVideoWidth = pVideoWidth;
	}
	
	public void updateVideoState(VideoState pState) {
		mState = pState;
	}
	
	@Override
	public void readExternal(ObjectInput input) throws IOException,
			ClassNotFoundException {
		// Reads in the order writeExternal writes: type, state, height, width. The int sizes
		// travel as boxed Integer objects.
		mType = (VideoType)input.readObject();
		mState = (VideoState)input.readObject();
		mVideoHeight = (Integer)input.readObject();
		mVideoWidth = (Integer)input.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeObject(mType);
		output.writeObject(mState);
		output.writeObject(mVideoHeight);
		output.writeObject(mVideoWidth);
	}
	
	public enum VideoType {
		MP4("video/mp4"),
		WEBM("video/webm"),
		FLV("video/x-flv"),
		GPP("video/3gpp");
		
		protected String mType;
		
		VideoType(String pType) {
			mType = pType;	
		}

		/**
		 * Substring match, so "video/mp4; codecs=x" matches MP4.
		 */
		protected boolean isType(String pCheck) {
			return pCheck.contains(mType);
		}
	}
	
	public enum VideoState {
		Loading,
		Loaded,
		Empty
	}
	
	public enum VideoQuality {
		MEDIUM("medium"),
		HD720("hd720"),
		HD1080("hd1080");
		
		protected String mType;
		
		VideoQuality(String pType) {
			mType = pType;	
		}

		/**
		 * Exact match, unlike VideoType.isType.
		 */
		protected boolean isType(String pCheck) {
			return mType.equals(pCheck);
		}
	}
	
}
