/*
 * Identifies a YouTube playlist by its id, optionally with a list of item ids, and writes the id
 * after the base playlist fields for parcels and externalization.
 */
package com.belrorix.mediaplayer.youtube.mediaType;

import android.os.Parcel;

import com.belrorix.data.media.MediaList;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

public class YouTubePlaylist extends BasePlaylist implements MediaList.IYouTubePlaylist {
	protected String mYoutubeID = "";
	/**
	 * Not written to parcels or external form, so instances rebuilt from either have a null item
	 * list.
	 */
	protected List<String> mItemList;
	
	public YouTubePlaylist(Parcel in) {
		super(in);
		mYoutubeID = in.readString();
	}
	
	public YouTubePlaylist(ObjectInput pInput) {
		try {
			this.readExternal(pInput);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public YouTubePlaylist(String pYouTubeID, List<String> pIDList) {
		mYoutubeID = pYouTubeID;
		mItemList = pIDList;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(mYoutubeID);
	}
	@Override
	public void readExternal(ObjectInput input) throws IOException,
			ClassNotFoundException {
		super.readExternal(input);
		mYoutubeID = (String) input.readObject();
	}
	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		super.writeExternal(output);
		output.writeObject(mYoutubeID);
	}
	
	@Override
	public List<String> getItemIDList() {
		return mItemList;
	}
	@Override
	public MediaList.ListType getType() {
		return MediaList.ListType.YouTubePlaylist;
	}
	@Override
	public String getYouTubePlaylistID() {
		return mYoutubeID;
	}
	
	/**
	 * Returns false when the classes differ. It matches when the playlist ids are equal and the
	 * item lists are equal, two null lists counting as equal; otherwise the result comes from
	 * BasePlaylist.equals.
	 */
	@Override
	public boolean equals(Object o) {
		if(!o.getClass().equals(this.getClass()))
			return false;
		
		YouTubePlaylist target = (YouTubePlaylist) o;
		boolean result = target.getYouTubePlaylistID().equals(mYoutubeID) &&
			(target.getItemIDList() == null ? mItemList == null : target.getItemIDList().equals(mItemList));
		
		if(result)
			return true;
		else 
			return super.equals(o);
	}
}
