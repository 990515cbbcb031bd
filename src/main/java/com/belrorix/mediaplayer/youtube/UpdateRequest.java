/*
 * Asks the YouTubeInformation service to refresh soundboard playlists, a YouTube playlist or a
 * video. Each method builds an intent aimed at that service, marks it with the matching Command,
 * and passes it to the injected Delegate, which starts the service.
 */
package com.belrorix.mediaplayer.youtube;

import android.content.Context;
import android.content.Intent;

import com.belrorix.mediaplayer.youtube.YouTubeInformation.Command;

import javax.inject.Inject;

public class UpdateRequest {
	

	protected Delegate mDelegate;
	protected Context mContext;
	
	@Inject
	public UpdateRequest(Context pContext, Delegate pDelegate)
	{
		mContext = pContext;
		mDelegate = pDelegate;
	}
	
	public void updateSoundboardPlaylist(final String pID) {
		Intent aIntent = new Intent(mContext, YouTubeInformation.class);
		Command.UpdateSoundboardPlaylists.setup(aIntent);
		mDelegate.startAService(aIntent);
	}
	
	public void updateYouTubePlaylist(final String pID) {
		Intent aIntent = new Intent(mContext, YouTubeInformation.class);
		Command.UpdateYouTubePlaylist.setup(aIntent, pID);
		mDelegate.startAService(aIntent);
	}
	
	public void updateYouTubeVideo(String pID)
	{
		Intent aIntent = new Intent(mContext, YouTubeInformation.class);
		Command.UpdateVideo.setup(aIntent, pID);
		mDelegate.startAService(aIntent);
	}
	
	/**
	 * Each request goes through startAService; this class never starts the service itself.
	 */
	public interface Delegate {
		public void startAService(Intent pIntent);
	}

}
