/*
 * Feed retriever that fetches one artist's feed from the server, with each response handled by a
 * UserFeedReturn bound to this retriever.
 */
package com.belrorix.mediaplayer.view.adapter;

import com.belrorix.analytics.Analytics;
import com.belrorix.soundboard.SoundboardServer;

public class ArtistFeedRetriever extends FeedRetriever {
	
	protected String artistId;
		
	public ArtistFeedRetriever(Runnable pUpdate, String pSoundboardID, String artistID, Delegate pDelegate) {
		super(pUpdate, pSoundboardID, pDelegate);
		
		this.artistId = artistID;
	}
	
	/**
	 * Clears the list, starts a fetch and runs mUpdate so the view redraws empty; mGetAttempt then
	 * blocks further requests.
	 */
	public void refreshList() {
		mFeedList.clear();
		SoundboardServer.get().getArtistFeed(new UserFeedReturn(this), artistId);
		mGetAttempt = true;
		mEmptyUpdate = false;
		mUpdate.run();
	}
	
	protected void requestAdditional() {
		// Skipped while mGetAttempt is set; the tracking event fires only when extending a list
		// that already has items.
		if(!mGetAttempt) {
			SoundboardServer.get().getArtistFeed(new UserFeedReturn(this), artistId);
			
			if(mFeedList.size() != 0) {
				Analytics.get().track("/whats_new/extend_content");
			}
			mGetAttempt = true;
		}
	}
}
