package com.belrorix.mediaplayer.youtube.mediaType;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrorix.data.media.MediaItem;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Base storage implementation for a media item.
 * 
 */
public class BaseMediaItem implements MediaItem, Parcelable, Externalizable {
	protected int mDuration;
	
	public BaseMediaItem() {
		mDuration = 0;
	}
	
	public BaseMediaItem(int pDuration) {
		mDuration = pDuration;
	}
	
	public BaseMediaItem(Parcel pParcel) {
		// This constructor reads only the duration, because CREATOR has already read the type
		// string in front of it.
		mDuration = pParcel.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The type name goes first so that CREATOR can pick the subclass; the constructor from a
		// Parcel must then read the fields in this same order.
		dest.writeString(getType().toString());

		dest.writeInt(mDuration);
	}

	@Override
	public int getDuration() {
		return mDuration;
	}

	@Override
	public MediaType getType() {
		return MediaType.Local;
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException,
			ClassNotFoundException {
		mDuration = input.readInt();
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeObject(getType().toString());
		output.writeInt(mDuration);
	}
	
	/**
	 * Instance factory method.
	 */
	public static final Parcelable.Creator<BaseMediaItem> CREATOR = new Parcelable.Creator<BaseMediaItem>() {
		@Override
		public BaseMediaItem createFromParcel(Parcel in) {
			// Local and Youtube are handled; any other type returns null.
			MediaType aType = MediaType.valueOf(in.readString());
			BaseMediaItem item = null;
			switch (aType) {
			case Local:
				item = new BaseMediaItem(in);
				break;
			case Youtube:
				item = new YouTubeMediaItem(in);
				break;
			}
			return item;
		}

		@Override
		public BaseMediaItem[] newArray(int size) {
			return new BaseMediaItem[size];
		}
	};
	
	/**
	 * Moves a string list to a comma separated string.
	 * @param pList String list.
	 * @return Compact comma separated string.
	 */
	public static String compactStrings(List<String> pList) {
		String aRet = "";
		for (String aItem : pList) {
			// An empty first element is effectively dropped, and items that contain commas cannot
			// be told apart when they are expanded again.
			if (aRet.equals("")) {
				aRet += aItem;
			} else {
				aRet += ("," + aItem);
			}
		}
		return aRet;
	}
	
	/**
	 * Expands a comma separated string into a string list.
	 * @param pCompact Comma separated string.
	 * @return String list.
	 */
	public static List<String> expandStrings(String pCompact) {
		// An empty string gives an empty list.
		Scanner aScan = new Scanner(pCompact).useDelimiter(",");
		ArrayList<String> aSet = new ArrayList<String>();
		while (aScan.hasNext()) {
			aSet.add(aScan.next());
		}
		
		return aSet;
	}
}
