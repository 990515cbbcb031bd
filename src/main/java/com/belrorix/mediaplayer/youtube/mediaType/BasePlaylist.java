/*
 * Stores a playlist only as a type tag, written first to a Parcel or object stream so that
 * subclasses can add their own fields after it. The shared CREATOR reads the tag and passes the
 * same parcel to the matching subclass constructor, which reads the rest in the order it was
 * written.
 */
package com.belrorix.mediaplayer.youtube.mediaType;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrorix.data.media.MediaList;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Implementation for a playlist.
 * 
 */
public class BasePlaylist implements MediaList, Parcelable, Externalizable {

	/**
	 * CREATOR has already read the type string, so this class has nothing left to read.
	 */
	public BasePlaylist(Parcel in) {
	}

	public BasePlaylist() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getType().toString());
	}

	@Override
	public ListType getType() {
		return MediaList.ListType.LocalPlaylist;
	}

	@Override
	public IShellPlaylist getShell() {
		return null;
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException,
			ClassNotFoundException {
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeObject(getType().toString());
	}

	/**
	 * Instance factory method.
	 */
	public static final Parcelable.Creator<BasePlaylist> CREATOR = new Parcelable.Creator<BasePlaylist>() {
		@Override
		public BasePlaylist createFromParcel(Parcel in) {
			// Enum valueOf throws IllegalArgumentException for a name that is not a ListType
			// constant.
			ListType aType = ListType.valueOf(in.readString());
			BasePlaylist aItem = null;
			// Only Shell and SoundboardPlaylist produce an object; any other type, LocalPlaylist
			// included, returns null.
			switch (aType) {
			case Shell:
				aItem = new ShellPlaylist(in);
				break;
			case SoundboardPlaylist:
				aItem = new SoundboardPlaylist(in);
				break;
			}
			return aItem;
		}

		@Override
		public BasePlaylist[] newArray(int size) {
			return new BasePlaylist[size];
		}
	};
}
