/*
 * Stores a playlist's source type and ID in place of its contents. writeToParcel adds the source
 * and then the ID after the base type tag, and readParcel reads them back in that order once
 * CREATOR has taken the tag.
 */
package com.belrorix.mediaplayer.youtube.mediaType;

import android.os.Parcel;

import com.belrorix.data.media.MediaList;

/**
 * Storage implementation for a shell.
 * 
 */
public class ShellPlaylist extends BasePlaylist implements MediaList.IShellPlaylist {

	protected ListType mSourceType;
	protected String mID;
	
	public ShellPlaylist(IShellPlaylist pPlaylist) {
		mID = pPlaylist.getID();
		mSourceType = pPlaylist.getSource();
	}
	
	public ShellPlaylist(Parcel in) {
		readParcel(in);
	}

	@Override
	public ListType getType() {
		return MediaList.ListType.Shell;
	}

	@Override
	public IShellPlaylist getShell() {
		return null;
	}

	@Override
	public ListType getSource() {
		return mSourceType;
	}

	@Override
	public String getID() {
		return mID;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base call writes the ListType tag that CREATOR reads before this class's Parcel
		// constructor runs.
		super.writeToParcel(dest, flags);
		
		dest.writeString(mSourceType.toString());
		dest.writeString(mID);
	}
	
	protected void readParcel(Parcel in) {
		mSourceType = MediaList.ListType.valueOf(in.readString());
		mID = in.readString();
	}
}
