/*
 * Implements IPlayerControl for YouTube playback. Commands become intents addressed to
 * YouTubePlayerService with a method name extra, and are handed to the delegate's sendBroadcast.
 * isPlaying and getCurrentPlaylist read from the delegate, while getCurrentTrack reads the current
 * media row from CurrentMediaProvider. getCurrentTrack and getCurrentPlaylist call onSuccess only
 * when there is data; otherwise the response gets no call.
 */
package com.belrorix.mediaplayer.youtube;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.belrorix.data.IPlayerControl;
import com.belrorix.data.Response;
import com.belrorix.data.media.MediaList;
import com.belrorix.data.media.TrackData;
import com.belrorix.mediaplayer.youtube.provider.CurrentMediaProvider;
import com.belrorix.mediaplayer.youtube.provider.YouTubeWrapper;

/**
 * For the IPlayerControl playback requests this class sends an Intent to the
 * YouTubePlayerService through the delegate.
 *
 */
public class YouTubePlayerControl implements IPlayerControl
{
	/**
	 * Sends the intents and answers the state queries; it is supplied by the owner.
	 */
	protected Delegate mDelegate;
	protected Context mContext;
	
	public interface Delegate {
		public void sendBroadcast(Intent pIntent);
		public boolean isPlaying();
		
		public String getCurrentTitle();
		public String getCurrentArtist();
		
		public MediaList getCurrentPlaylist();
	}
	
	public YouTubePlayerControl(Context pContext, Delegate pDelegate)
	{
		mDelegate = pDelegate;
		mContext = pContext;
	}
	
	
	//-- protected
	/**
	 * Builds the Intent needed to communicate with the service
	 * @param pTarget the method name to invoke on the service
	 * @return the Intent addressed to the service
	 */
	protected Intent buildBroadcast(String pTarget)
	{
		// The intent names the service class explicitly, and the METHOD_NAME extra tells the
		// service which action to run.
		Intent aIntent = new Intent(mContext, YouTubePlayerService.class);
		aIntent.putExtra("com.belrorix.mediaplayer.METHOD_NAME", pTarget);
		
		return aIntent;
	}
	
	//-- IPlayerControl interface
	
	@Override
	public void play(Response<Boolean> pResponse) 
	{
		mDelegate.sendBroadcast(buildBroadcast("com.belrorix.mediaplayer.METHOD.PLAY"));
	}

	@Override
	public void pause(Response<Boolean> pResponse) 
	{
		mDelegate.sendBroadcast(buildBroadcast("com.belrorix.mediaplayer.METHOD.PAUSE"));
	}

	@Override
	public void previous(Response<Boolean> pResponse) 
	{
		mDelegate.sendBroadcast(buildBroadcast("com.belrorix.mediaplayer.METHOD.PREVIOUS"));
	}

	@Override
	public void next(Response<Boolean> pResponse) 
	{
		mDelegate.sendBroadcast(buildBroadcast("com.belrorix.mediaplayer.METHOD.NEXT"));
	}

	@Override
	public void isPlaying(Response<Boolean> pResponse) 
	{
		// Answered at once from the delegate's state.
		boolean aIsPlaying = mDelegate.isPlaying();
		pResponse.onSuccess(aIsPlaying);
	}

	@Override
	public void getCurrentTrack(Response<TrackData> pResponse) 
	{
		Cursor aCursor;
		try {
			// A null cursor or a NullPointerException from the query ends the method without
			// calling the response.
			aCursor = mContext.getContentResolver().query(CurrentMediaProvider.MEDIA_CONTENT_URI, new String[]{}, null, null, null);
			if (aCursor == null) {
				return;
			}
		} catch (NullPointerException ex) {
			ex.printStackTrace();
			return;
		}
		try {
			// An empty cursor also leaves the response uncalled, and the finally block closes the
			// cursor in every case that reached it.
			if (aCursor.moveToFirst()) {
				
				final YouTubeWrapper aWrapper = new YouTubeWrapper(aCursor);
				
				TrackData aData = new TrackData() {

					@Override
					public String getTitle() {
						return null;
					}

					@Override
					public Long getDuration() {
						return null;
					}

					@Override
					public String getArtist() {
						// The artist value is the media item's title, or "" when the wrapper has
						// no item.
						return aWrapper.getMediaItem() == null ? "" : aWrapper.getMediaItem().getTitle();
					}

					@Override
					public TrackData.Source getSource() {
						return TrackData.Source.YOUTUBE;
					}

					@Override
					public boolean equals(Object o) {
						boolean aEquals = false;
						if (o instanceof TrackData) {
							TrackData aCast = (TrackData) o;
							if (aCast.getSource() == getSource() && aCast.getArtist().equals(getArtist())) {
								aEquals = true;
							}
						}
						return aEquals;
					}
					
				};
				pResponse.onSuccess(aData);
			}
		} finally {
			aCursor.close();
		}

	}

	@Override
	public void getCurrentPlaylist(Response<MediaList> pResponse) 
	{
		MediaList aList = mDelegate.getCurrentPlaylist();
		// A null playlist leaves the response uncalled.
		if (aList != null) {
			pResponse.onSuccess(aList);
		}
	}

}
