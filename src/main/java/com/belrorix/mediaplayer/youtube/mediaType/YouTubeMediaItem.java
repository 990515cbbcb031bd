/*
 * Represents one YouTube video as a media item that adds a video id and title to what
 * BaseMediaItem holds. Both are written after the base fields for parcels and externalization.
 */
package com.belrorix.mediaplayer.youtube.mediaType;

import android.os.Parcel;

import com.belrorix.data.media.MediaItem;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class YouTubeMediaItem extends BaseMediaItem implements MediaItem.IYoutubeMediaItem, Externalizable {
	/**
	 * The title defaults to empty when only an id and duration are given; the id has no default.
	 */
	protected String mYoutubeID, mTitle = "";
	
	public YouTubeMediaItem(String pId, int pDuration) {
		super(pDuration);
		mYoutubeID = pId;
	}
	
	public YouTubeMediaItem(String pId, String pTitle, int pDuration) {
		this(pId, pDuration);
		mTitle = pTitle;
	}
	
	/**
	 * Reads the base part through super, then the id and title in the order writeToParcel writes
	 * them.
	 */
	public YouTubeMediaItem(Parcel pParcel) {
		super(pParcel);
		mYoutubeID = pParcel.readString();
		mTitle = pParcel.readString();
	}
	
	/**
	 * Exceptions from readExternal are printed, and fields not yet read keep their defaults.
	 */
	public YouTubeMediaItem(ObjectInput pInput) {
		try {
			this.readExternal(pInput);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String getYoutubeID() {
		return mYoutubeID;
	}
	@Override
	public String getTitle() {
		return mTitle;
	}
	@Override
	public MediaItem.MediaType getType() {
		return MediaItem.MediaType.Youtube;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(mYoutubeID);
		dest.writeString(mTitle);
	}
	@Override
	public void readExternal(ObjectInput input) throws IOException,
			ClassNotFoundException {
		super.readExternal(input);
		mYoutubeID = (String) input.readObject();
		mTitle = (String) input.readObject();
	}
	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		super.writeExternal(output);
		output.writeObject(mYoutubeID);
		output.writeObject(mTitle);		
	}

	
}
