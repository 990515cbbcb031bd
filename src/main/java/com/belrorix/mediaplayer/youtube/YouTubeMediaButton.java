/*
 * Turns media button key events into playback actions. processMediaButton takes the KeyEvent from
 * the intent and passes only key-down events to processKeyCode, which acts by key code. Next and
 * previous go to the IPlaylistControls fetched from the provider on each press. Play, pause and
 * seeking go to the PlayerWrapper, and most actions log an analytics event. Cue sounds for next
 * and previous are loaded from assets at construction. Headset hook presses are counted and
 * resolved by a delayed task on the playback executor: one press toggles play/pause, two skip
 * ahead and three go back.
 */
package com.belrorix.mediaplayer.youtube;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import java.io.IOException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

/**
 * Handles the interactions with the media button, implementing the functionality for the
 * different media button options.
 *
 */
public class YouTubeMediaButton
{
	/**
	 * Amount added to or taken from the current position by fast forward and rewind.
	 */
	protected static final int SEEK_INCREMENT = 2000;
	/**
	 * Set only when both cue sounds were prepared; the cue methods do nothing while it is false.
	 */
	protected boolean            mPlayersLoaded;
	
	protected ScheduledExecutorService            mPlaybackExecutor;
	/**
	 * The pending task that decides the headset hook action; it is cancelled and replaced on every
	 * press and cleared when it runs.
	 */
	protected Future<?>                           mHeadsetHook;
	protected MediaPlayer                         mSkipPlayer;
	protected MediaPlayer                         mPrevPlayer;
	protected Provider<IPlaylistControls>         mDelegate;
	protected MediaAnalytics                      mAnalytics;
	protected PlayerWrapper                       mPlayerWrapper;

	protected TelephonyManager                    mTelephonyManager;
	/**
	 * Headset presses since the last decision; the delayed task resets it to 0.
	 */
	protected int                                 mHeadSetCount = 0;
	
	@Inject
	public YouTubeMediaButton(PlayerWrapper pPlayerWrapper, TelephonyManager pTelephony, 
			Context pContext,
			MediaAnalytics pAnalytics, @Named("Playback") ScheduledExecutorService pPlaybackExecutor, 
			@Named("current") Provider<IPlaylistControls> pDelegate)
	{
		mPlayerWrapper = pPlayerWrapper;
		mTelephonyManager = pTelephony;
		mPlaybackExecutor = pPlaybackExecutor;
		mDelegate = pDelegate;
		mAnalytics = pAnalytics;
		
		// Runs after all fields are assigned, so the cue players exist before any key is
		// processed.
		loadPlayers(pContext);
	}
	
	public void processMediaButton(Intent pIntent)
	{
		KeyEvent aKeyEvent = pIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		// Only ACTION_DOWN is handled, so one physical press with its matching up event acts once.
		if (aKeyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			processKeyCode(aKeyEvent.getKeyCode());
		}
	}

	protected void loadPlayers(Context pContext)
	{
		//-- create our player sounds
		mSkipPlayer = new MediaPlayer();
		mPrevPlayer = new MediaPlayer();
		// The flag defaults to false, so the assets are loaded on the first call.
		if (!mPlayersLoaded) {
			try {
				AssetFileDescriptor aFD = pContext.getAssets().openFd("skip.mp3");
				mSkipPlayer.setDataSource(aFD.getFileDescriptor(), aFD.getStartOffset(),
										aFD.getDeclaredLength());
				aFD.close();
				mSkipPlayer.prepare();
				
				aFD = pContext.getAssets().openFd("previous.mp3");
				mPrevPlayer.setDataSource(aFD.getFileDescriptor(), aFD.getStartOffset(),
						aFD.getDeclaredLength());
				aFD.close();
				mPrevPlayer.prepare();
				
				// Reached only when both files were prepared; if previous.mp3 fails after skip.mp3
				// succeeded, the flag stays false and neither cue plays.
				mPlayersLoaded = true;
			} catch (IOException e) {
				Log.e("MediaButtonReceiver", "loadPlayers failed", e);
				mPlayersLoaded = false;
			}
		}
		//-- end sound initialization
	}
	
	protected void pegEvent(String pEvent)
	{
		mAnalytics.pegCategoryEvent("RemoteControl", pEvent);
	}
	
	protected void playSkipSound()
	{
		if (mPlayersLoaded) {
			if (mSkipPlayer.isPlaying()) {
				mSkipPlayer.pause();
			}
			// Rewinding to 0 after pause lets a quick repeat press replay the cue from its start.
			mSkipPlayer.seekTo(0);

			mSkipPlayer.start();
		}
	}
	
	protected void playPrevSound()
	{
		if (mPlayersLoaded) {
			if (mPrevPlayer.isPlaying()) {
				mPrevPlayer.pause();
			}
			mPrevPlayer.seekTo(0);
			
			mPrevPlayer.start();
		}
	}
	
	protected void processKeyCode(int pKeyCode)
	{
		switch (pKeyCode)
		{
			case KeyEvent.KEYCODE_MEDIA_NEXT:
			{
				playSkipSound();
				mDelegate.get().next();
				pegEvent("remote next");
				break;
			}
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			{
				playPrevSound();
					
				mDelegate.get().previous();
				pegEvent("remote previous");
				break;
			}  
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: 
			{
				// For example, at position 10000 this seeks to 12000.
				mPlayerWrapper.seekTo(mPlayerWrapper.getState().getPosition() + SEEK_INCREMENT);
				break;
			} 
			case KeyEvent.KEYCODE_MEDIA_REWIND:
			{
				// The subtraction is not clamped here, so at position 1500 the wrapper receives
				// -500.
				mPlayerWrapper.seekTo(mPlayerWrapper.getState().getPosition() - SEEK_INCREMENT);
				break;
			}
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			{
				// Toggles on the wrapper's current state rather than on the key.
				if (mPlayerWrapper.getState().isPlaying()) {
					mPlayerWrapper.pause();
					pegEvent("remote pause");
				} else {
					mPlayerWrapper.start();
					pegEvent("remote play");
				}
				break;
			}  
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
			{
				// PAUSE and STOP act the same way: they pause only if playing, otherwise nothing
				// happens and no event is logged.
				if (mPlayerWrapper.getState().isPlaying()) {
					mPlayerWrapper.pause();
					pegEvent("remote pause");
				}
				break;
			}
			case KeyEvent.KEYCODE_MEDIA_PLAY:  
			{
				// Unlike the toggle, PLAY does not check the playing state; it only needs a
				// current playlist.
				if (mDelegate.get().getPlaylist() != null) {
					mPlayerWrapper.start();
					pegEvent("remote play");
				}
				break;
			}
			case KeyEvent.KEYCODE_MEDIA_STOP: 
			{
				if (mPlayerWrapper.getState().isPlaying()) {
					mPlayerWrapper.pause();
					pegEvent("remote pause");
				}
				break;
			}
			case KeyEvent.KEYCODE_HEADSETHOOK:
			{
				int aCallState = mTelephonyManager.getCallState();
				// Presses are ignored while a call is active or ringing.
				if (aCallState != TelephonyManager.CALL_STATE_OFFHOOK &&
						aCallState != TelephonyManager.CALL_STATE_RINGING) {
					if (mHeadsetHook != null) {
						// Cancelling the pending decision lets the next press extend the sequence
						// instead of acting on the earlier count.
						mHeadsetHook.cancel(false);
					}
					//-- count presses; the action is chosen once the presses stop
					mHeadSetCount++;
					// Two presses 200 ms apart: the first schedules a task, the second cancels it,
					// raises the count to 2 and schedules a new one, which runs 666 ms after the
					// second press and calls next.
					mHeadsetHook = mPlaybackExecutor.schedule(new Runnable() {

						@Override
						public void run() {
							mHeadsetHook = null;
							// Counts above 3 match no case and are only reset.
							switch (mHeadSetCount)
							{
								case 1:
								{
									//-- play/pause
									if (mPlayerWrapper.getState().isPlaying()) {
										mPlayerWrapper.pause();
										pegEvent("remote pause");
									} else {
										if (mDelegate.get().getPlaylist() != null) {
											mPlayerWrapper.start();
											pegEvent("remote play");
										}
									}
									break;
								}
								case 2:
								{
									//-- next
									mDelegate.get().next();
									pegEvent("remote next");
									break;
								}
								case 3:
								{
									//-- previous
									mDelegate.get().previous();
									pegEvent("remote previous");
									break;
								}
							}
							//-- reset the count
							mHeadSetCount = 0;
						}
						
					}, 666, TimeUnit.MILLISECONDS);
				}
				break;
			}
			default:
			{
				break;
			}
		}
	}
}
