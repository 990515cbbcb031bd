/*
 * Plays the YouTube playlist linked to a soundboard playlist in shuffled order, and keeps it
 * current as cached data changes. setup registers a monitor watch for the soundboard playlist,
 * then loads it on the worker thread; a cached copy is used at once, and a missing one is
 * requested from UpdateRequest and arrives later through the watch. Once the soundboard playlist
 * is known, its YouTube playlist is fetched, watched and refreshed. A shuffled index list picks
 * the order, and setupItem builds the player. The player's completion listener calls next, so
 * playback keeps advancing on its own.
 */
package com.belrorix.mediaplayer.youtube;

import android.media.MediaPlayer;

import com.belrorix.data.media.MediaItem;
import com.belrorix.data.media.MediaItem.MediaType;
import com.belrorix.data.media.MediaList;
import com.belrorix.mediaplayer.youtube.ServiceContentMonitor.Watch;
import com.belrorix.mediaplayer.youtube.VideoData.VideoState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.inject.Inject;
import javax.inject.Named;

public class SoundboardControlObject implements IPlaylistControls {

	protected volatile MediaList.ISoundboardPlaylist mPlaylist;
	protected MediaList.IShellPlaylist mSourceShell;
	protected volatile MediaList.IYouTubePlaylist mYouTubePlaylist;
	protected volatile Integer mCurrentPosition;
	/**
	 * Shuffled permutation of 0..n-1, where n is the size of the YouTube item ID list;
	 * mCurrentPosition indexes this list and the value found there indexes the item IDs, so both
	 * lists must keep the same size.
	 */
	protected volatile List<Integer> mPositionList;
	protected ExecutorService mWorkerThread;
	protected ServiceContentMonitor mMonitor;
	protected ContentRetriever mRetriever;
	protected UpdateRequest mUpdate;
	protected Runnable mSoundboardUpdate;
	protected Runnable mYouTubeUpdate;
	protected Publisher mPublisher;
	protected IPlayer mCurrentItem;
	protected IPlayerFactory mPlayerFactory;
	protected MediaAnalytics mMediaAnalytics;
	
	@Inject
	public SoundboardControlObject(@Named("Work") ExecutorService pWorkerThread, ServiceContentMonitor pMonitor, ContentRetriever pRetriever, UpdateRequest pUpdate, IPlayerFactory pFactory, Publisher pPublisher, MediaAnalytics pMediaAnalytics)
	{
		mMonitor = pMonitor;
		mRetriever = pRetriever;
		mWorkerThread = pWorkerThread;
		mUpdate = pUpdate;
		mPublisher = pPublisher;
		mCurrentPosition = 0;
		mPlayerFactory = pFactory;
		mMediaAnalytics = pMediaAnalytics;
	}
	
	@Override
	public void setup(final MediaList.IShellPlaylist pPlaylist) {
		// A null shell starts no watch and no load, so next and previous later publish Loading and
		// then stop, because no YouTube playlist is ever set.
		mSourceShell = pPlaylist;
		if(mSourceShell != null)
		{
			// The watch is registered before the load below, so it is already in place when any
			// update requested by populateInformation completes.
			setupUpdate(mSourceShell.getID());
			populateInformation(mSourceShell.getID());
		}
	}
	
	@Override
	public MediaList getPlaylist()
	{
		return mPlaylist;
	}

	@Override
	public void next() {
		if(mCurrentItem != null)
			mCurrentItem.clear();
		// Loading is published even when no YouTube playlist is set yet.
		mPublisher.publishVideo(new VideoData(null, 0, 0, VideoState.Loading));

		if(mYouTubePlaylist != null) {
			mCurrentPosition += 1;
				
			// Worked example: with 3 items, position 2 becomes 3, which is at least 3, so the
			// order is reshuffled and playback restarts at position 0 of the new order.
			if(mCurrentPosition >= mYouTubePlaylist.getItemIDList().size()) {
				Collections.shuffle(mPositionList);
				mCurrentPosition = 0;			
			}
			mMediaAnalytics.pegCategoryEvent("PlaybackVideo", "next");
			setupItem();
		}
	}

	@Override
	public void previous() {
		mPublisher.publishVideo(new VideoData(null, 0, 0, VideoState.Loading));
		if(mCurrentItem != null)
			mCurrentItem.clear();
			if(mYouTubePlaylist != null) {
				mCurrentPosition -= 1;
			
				// Going back from position 0 wraps to the last slot (2 for 3 items), without
				// reshuffling.
				if(mCurrentPosition < 0) {
					mCurrentPosition = mYouTubePlaylist.getItemIDList().size() - 1;				
				}
				mMediaAnalytics.pegCategoryEvent("PlaybackVideo", "previous");
				setupItem();
			}
	}
	
	/**
	 * Requires mYouTubePlaylist and mPositionList set and mCurrentPosition in range; the old
	 * player is cleared before its replacement is made. An empty playlist has nothing to play.
	 */
	protected synchronized void setupItem() {
		if(mPositionList.isEmpty())
			return;
		// Worked example: with order [2,0,1] and position 1, slot 1 holds 0, so item ID 0 is
		// wrapped as a shell for the factory.
		MediaItem aItem = getShell(mYouTubePlaylist.getItemIDList().get(mPositionList.get(mCurrentPosition)), MediaType.Youtube);
		if(mCurrentItem != null)
			mCurrentItem.clear();
		mCurrentItem = mPlayerFactory.getPlaybackObject(aItem, mOnComplete);
	}

	
	protected void setupUpdate(final String pPlaylistID) {
		mSoundboardUpdate = new Runnable() {
			
			@Override
			public void run() {
				MediaList.ISoundboardPlaylist aPlaylist = mRetriever.getSoundBoardPlaylist(pPlaylistID);
				
				// When nothing is cached yet, the callback re-adds itself so it runs again on the
				// next soundboard change.
				if(aPlaylist == null)		
					mMonitor.addWatch(this, Watch.SoundboardPlaylist);
				else
					checkUpdates(aPlaylist);
			}
		};
		
		mMonitor.addWatch(mSoundboardUpdate, Watch.SoundboardPlaylist);
	}
	
	protected void populateInformation(final String pPlaylistID) {
		mWorkerThread.execute(new Runnable() {
			
			@Override
			public void run() {
				MediaList.ISoundboardPlaylist aPlaylist = mRetriever.getSoundBoardPlaylist(pPlaylistID);
				// The requested update is delivered through the watch from setupUpdate, which then
				// calls checkUpdates while mPlaylist is still null.
				if(aPlaylist == null)
					mUpdate.updateSoundboardPlaylist(pPlaylistID);
				else
				{
					mPlaylist = aPlaylist;
					publishMetaData();
					updateYouTubeInformation();
				}
			}
		});
	}
	
	protected void updateYouTubeInformation() {
		if(mPlaylist != null) {
			String aYouTubeID = mPlaylist.getYouTubePlaylistID();
			MediaList.IYouTubePlaylist aPlaylist = mRetriever.getYouTubePlaylist(aYouTubeID);

			// A watch and a refresh request are set up every time, even when a cached copy exists.
			setupYouTubeUpdate(aYouTubeID);
			mUpdate.updateYouTubePlaylist(aYouTubeID);
			
			// A cached playlist starts playback at once rather than waiting for the refresh.
			if(aPlaylist != null)
				setupYouTubePlaylist(aPlaylist);
		}
	}
	
	protected void setupYouTubePlaylist(MediaList.IYouTubePlaylist pPlaylist) {
		// An equal playlist keeps the current order and player untouched.
		if(mYouTubePlaylist == null || !pPlaylist.equals(mYouTubePlaylist)) {
			mPositionList = getPositionList(pPlaylist.getItemIDList().size());
			mYouTubePlaylist = pPlaylist;
			setupItem();	
		}
	}
	
	protected List<Integer> getPositionList(int pSize) {
		List<Integer> aPositionList = new ArrayList<Integer>();
		for(int i = 0; i < pSize; i++)
			aPositionList.add(i);
		Collections.shuffle(aPositionList);
		return aPositionList;
	}
	
	protected void setupYouTubeUpdate(final String pPlaylistID) {
		mYouTubeUpdate = new Runnable() {
			
			@Override
			public void run() {
				MediaList.IYouTubePlaylist aPlaylist = mRetriever.getYouTubePlaylist(pPlaylistID);
				
				if(aPlaylist == null)
					mMonitor.addWatch(this, Watch.YouTubePlaylist);
				else
					updateYouTubePlaylist(aPlaylist);
			}
		};
		
		mMonitor.addWatch(mYouTubeUpdate, Watch.YouTubePlaylist);
	}
	
	protected synchronized void updateYouTubePlaylist(MediaList.IYouTubePlaylist pPlaylist) {
		List<Integer> aPositionList = getPositionList(pPlaylist.getItemIDList().size());
		if(mYouTubePlaylist != null) {
			// The video now playing is looked up through the old order before anything is
			// replaced.
			String aCurrentPlaying = mPositionList.isEmpty() ? null : mYouTubePlaylist.getItemIDList().get(mPositionList.get(mCurrentPosition));
			for(int i = 0; i < aPositionList.size(); i++) {
				int aPositionTarget = aPositionList.get(i);
				String aSearchTarget = pPlaylist.getItemIDList().get(aPositionTarget);
				// Worked example: if "b" is playing and the new list [a,b,c] shuffles to [2,1,0],
				// then i=1 matches, so position 1 is kept and the player runs on uninterrupted.
				if(aSearchTarget.equals(aCurrentPlaying)) {
					mCurrentPosition = i;
					mPositionList = aPositionList;
					mYouTubePlaylist = pPlaylist;
					return;
				}
			}
			// If the playing video is gone from the new list, playback restarts at slot 0 of the
			// new order.
			if(mCurrentItem != null)
				mCurrentItem.clear();
			mCurrentPosition = 0;
			mYouTubePlaylist = pPlaylist;
			mPositionList = aPositionList;
			setupItem();
		}
		else
			setupYouTubePlaylist(pPlaylist);

	}
	
	protected void checkUpdates(MediaList.ISoundboardPlaylist pPlaylist) {
		// A playlist that was not stored at setup arrives here first and is loaded as
		// populateInformation loads a stored one.
		if(mPlaylist == null) {
			mPlaylist = pPlaylist;
			publishMetaData();
			updateYouTubeInformation();
		} else if(!mPlaylist.equals(pPlaylist)) {
			mPlaylist = pPlaylist;
			publishMetaData();
		}
	}
	
	protected void publishMetaData() {
		mPublisher.publishPlaylist(mPlaylist);
		// Requires a non-null mPlaylist; every caller assigns it first.
		mMediaAnalytics.setPlaylist( mPlaylist.getName());
	}
	
	protected MediaItem.IShellItem getShell(final String pID, final MediaType pType)
	{
		// Placeholder item of type Shell that carries only the source type and ID, with duration
		// 0, for the player factory to resolve.
		return new MediaItem.IShellItem() {
			
			@Override
			public MediaType getType() {
				return MediaType.Shell;
			}
			
			@Override
			public int getDuration() {
				return 0;
			}
			
			@Override
			public MediaType getSource() {
				return pType;
			}
			
			@Override
			public String getID() {
				return pID;
			}
		};
	}
	
	/**
	 * Field initializers run before the constructor body, so this listener exists before setupItem
	 * can first use it.
	 */
	protected MediaPlayer.OnCompletionListener mOnComplete = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			next();
		}
	};
	
}
