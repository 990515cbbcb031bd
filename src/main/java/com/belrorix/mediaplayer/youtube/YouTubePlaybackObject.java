/*
 * Plays one YouTube item. If a shell item is given, the constructor registers a content watch and
 * tries to read the full item from the retriever; when it is absent, it requests an update and the
 * watch retries on each notification until the item appears. Once the item exists, itemReady
 * publishes it. On the work executor it then fetches the stream variants, picks one with
 * updateTarget and passes its URL to the PlayerWrapper, which is started unless clear was called
 * first. If no variant fits, the completion listener is called with a null player.
 */
package com.belrorix.mediaplayer.youtube;

import android.media.MediaPlayer;

import com.belrorix.data.media.MediaItem;

import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.inject.Named;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * PlaybackObject for YouTube media items
 *
 */
public class YouTubePlaybackObject implements IPlayer
{
	/** If update is requested this item is filled upon return*/
	protected MediaItem.IYoutubeMediaItem mMediaItem;
	
	protected PlayerWrapper             mPlayer;
	protected boolean                   mHighQuality;

	protected ContentRetriever          mRetriever;
	protected UpdateRequest             mUpdate;
	protected ExecutorService		      mWorkService;
	//-- track clear requests
	protected boolean                   mCleared = false;
	
	//-- monitoring and publishing
	protected ServiceContentMonitor     mMonitor;
	protected Publisher                 mPublisher;
	protected Runnable                  mUpdateRunnable;
	
	protected MediaPlayer.OnCompletionListener mCompletion;
	
	public YouTubePlaybackObject(MediaItem.IShellItem pItem, PlayerWrapper pPlayer, 
		UpdateRequest pUpdate, ServiceContentMonitor pMonitor, ContentRetriever pRetriever,
		Publisher pPublisher, @Named("Work") ExecutorService pWorkService,
		MediaPlayer.OnCompletionListener pCompletion, boolean pHighQuality)
	{
		mUpdate = pUpdate;
		mPlayer = pPlayer;
		mRetriever = pRetriever;
		mMonitor = pMonitor;
		mPublisher = pPublisher;
		mWorkService = pWorkService;
		mHighQuality = pHighQuality;
		
		// With a null item no listener, watch or lookup is set up.
		if (pItem != null) {
			mCompletion = pCompletion;
			mPlayer.setOnComplete(pCompletion);
			//-- setup our monitor immediately
			setupUpdate(pItem.getID());
			// The watch is registered first so that a missing item is still picked up. If the item
			// is found now, mUpdateRunnable is cleared and the watch returns early.
			populateInformation(pItem.getID());
		}
	}
	
	@Override
	public void clear()
	{
		mCleared = true;
		// mCleared stops a setItem that may still arrive from the work thread.
		mPlayer.resetHelp();
	}
	
	protected void setupUpdate(final String pID)
	{

		mUpdateRunnable = new Runnable() {
			
			@Override
			public void run()
			{
				// Done once the item was ready, here or in populateInformation.
				if (mUpdateRunnable == null) {
					return;
				}
				//-- check for our item
				mMediaItem = mRetriever.getYouTubeItem(pID);
				if (mMediaItem == null) {
					//-- add this monitor watch again
					mMonitor.addWatch(this, ServiceContentMonitor.Watch.YouTubeVideo);
				} else {
					itemReady();
					checkUpdates();
					// Cleared after itemReady so later runs of this watch return immediately.
					mUpdateRunnable = null;
				}
			}
		};
		mMonitor.addWatch(mUpdateRunnable, ServiceContentMonitor.Watch.YouTubeVideo);
	}
	
	protected void checkUpdates()
	{
		boolean changes = false;
		
		if (changes) {
			//-- we potentially have updates to the provider
			mPublisher.publishMediaItem(mMediaItem);
		}
	
	}
	
	protected YouTubeStream.VideoInfo updateTarget(List<YouTubeStream.VideoInfo> pInfoList)
	{
		// MP4 is preferred: the first MP4 replaces any GPP choice, and among MP4s HD720 replaces
		// the choice only when high quality is on, MEDIUM only when it is off, and other qualities
		// never do. GPP is taken only if nothing is chosen yet. For example, [GPP, MP4 MEDIUM, MP4
		// HD720] with high quality on picks GPP, then MEDIUM, then HD720. An empty list gives
		// null.
		YouTubeStream.VideoInfo aTarget = null;
		for (YouTubeStream.VideoInfo aInfo : pInfoList) {
			switch (aInfo.getType())
			{
				case MP4:
				{
					if (aTarget == null || aTarget.getType() != VideoData.VideoType.MP4) {
						aTarget = aInfo;
					} else {
						switch (aInfo.getQuality())
						{
							case HD720:
							{
								if (mHighQuality) {
									aTarget = aInfo;
								}
								break;
							}
							case MEDIUM:
							{
								if (!mHighQuality) {
									aTarget = aInfo;
								}
								break;
							}
						}
					}
					break;
				}
				case GPP:
				{
					if (aTarget == null) {	
						aTarget = aInfo;
					}
					break;
				}
			}

		}
		return aTarget;
	}
	
	protected void updateStream()
	{
		mWorkService.execute(new Runnable() {
			
			@Override
			public void run() {
				// The stream lookup runs on the work executor, off the caller's thread.
				YouTubeStream aStream = new YouTubeStream(new DefaultHttpClient());
				List<YouTubeStream.VideoInfo> aInfoList = aStream.getYoutubeStream(mMediaItem.getYoutubeID());
				
				YouTubeStream.VideoInfo aTarget = updateTarget(aInfoList);
				
				//-- set our data item now
				if (aTarget == null) {
					if (mCompletion != null) {
						// No usable stream is reported as completion with a null MediaPlayer, and
						// only if a listener was given.
						mCompletion.onCompletion(null);
					}
				} else {
					setItem(aTarget.getUrl());
				}
			}
		});

	}
	
	protected void itemReady()
	{
		//-- publish this update now
		mPublisher.publishMediaItem(mMediaItem);

		//-- with the information get the correct stream for us
		updateStream();
	}
	
	protected void populateInformation(String pYouTubeID)
	{
		mMediaItem = mRetriever.getYouTubeItem(pYouTubeID);

		if (mMediaItem == null) {
			//-- request an update
			mUpdate.updateYouTubeVideo(pYouTubeID);
		} else {
			mUpdateRunnable = null;
			itemReady();
		}
	}
	
	protected void setItem(String pTargetUrl)
	{
		// The item is republished before the player is set and started.
		if (!mCleared) {
			//-- publish using the publisher
			mPublisher.publishMediaItem(mMediaItem);
			
			mPlayer.setItem(mMediaItem, pTargetUrl);
			mPlayer.start();
		}
	}
}
