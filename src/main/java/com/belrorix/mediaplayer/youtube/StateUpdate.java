/*
 * Parcelable value holding a playing flag and a playback position, so the two can be passed
 * between Android components.
 */
package com.belrorix.mediaplayer.youtube;

import android.os.Parcel;
import android.os.Parcelable;

public class StateUpdate implements Parcelable {

	protected boolean mPlaying;
	protected int mPosition = 0;
	
	public StateUpdate(boolean pPlaying, int pPosition)
	{
		mPlaying = pPlaying;
		mPosition = pPosition;
	}
	
	/**
	 * Reads the fields in the order writeToParcel writes them: position first, then the flag,
	 * stored as int 1 or 0. Both methods must change together.
	 */
	public StateUpdate(Parcel in)
	{
		mPosition = in.readInt();
		mPlaying = (in.readInt() != 0);
	}
	
	public boolean isPlaying()
	{
		return mPlaying;
	}
	
	public int getPosition()
	{
		return mPosition;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mPosition);
		dest.writeInt(mPlaying ? 1 : 0);
	}
	
	public static final Parcelable.Creator<StateUpdate> CREATOR
    = new Parcelable.Creator<StateUpdate>() {

		@Override
		public StateUpdate createFromParcel(Parcel in) {
			return new StateUpdate(in);
		}

		@Override
		public StateUpdate[] newArray(int aSize) {
			return new StateUpdate[aSize];
		}
		
	};

}
