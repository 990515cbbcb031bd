/*
 * Pauses music playback for phone calls and for the loss of a wired or Bluetooth audio output, and
 * resumes after a call that interrupted it. The constructor registers the headset, Bluetooth and
 * call-state listeners, and unload must be called to remove them. The listeners share three flags.
 * mPlayRing marks playback that a call interrupted, mHeadsetConnected tracks whether audio output
 * is attached, and mShouldBePlaying is what gets pushed to the lock screen.
 */
package com.belrorix.mediaplayer.youtube;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.belrorix.mediaplayer.service.ScreenStateReceiver;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

public class YouTubeHeadSetPhone {

	/**
	 * Set when a call pauses playback. An unplug clears it, so a call that ends after the headset
	 * is removed does not restart audio.
	 */
	protected boolean mPlayRing = false;
	protected boolean mHeadsetConnected = false;
	protected boolean mShouldBePlaying = false;
	protected PlayerWrapper mPlayerWrapper;
	protected Provider<IPlaylistControls> mPlaylistProvider;
	protected ScreenStateReceiver.LockUpdate mLockUpdate;
	protected YouTubePlayerService.BroadcastDelegate mBroadcast;
	protected AudioManager mAudioManager;
	protected TelephonyManager mTelephonyManager;
	
	@Inject
	public YouTubeHeadSetPhone(PlayerWrapper pPlayerWrapper, 
			@Named("current") Provider<IPlaylistControls> pPlaylistProvider, 
			AudioManager pAudioManager, TelephonyManager pTelephonyManager, 
			ScreenStateReceiver.LockUpdate pLockUpdate, YouTubePlayerService.BroadcastDelegate pBroadcast)
	{
		mPlayerWrapper = pPlayerWrapper;
		mPlaylistProvider = pPlaylistProvider;
		mAudioManager = pAudioManager;
		mLockUpdate = pLockUpdate;
		mBroadcast = pBroadcast;
		mTelephonyManager = pTelephonyManager;

		registerReceivers(pTelephonyManager);
	}
	
	protected void registerReceivers(TelephonyManager pTelephonyManager)
	{
		IntentFilter aBluetoothFilter = new IntentFilter();
		aBluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		aBluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		aBluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		mBroadcast.registerBroadcast(mBluetoothReceiver, aBluetoothFilter);
		
		IntentFilter aHeadsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		mBroadcast.registerBroadcast(mHeadsetReceiver, aHeadsetFilter);
		pTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	public void unload()
	{
		mBroadcast.unregisterBroadcast(mBluetoothReceiver);
		mBroadcast.unregisterBroadcast(mHeadsetReceiver);
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
	
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		// Starts at -1, so the first call state reported is always handled.
		int mCurrentState = -1;
		// Music-stream volume saved before the fade-out, restored when the call ends.
		int mLastVolumeSetting = 0;
		
		public void onCallStateChanged(int pState, String pIncomingNumber) {
			super.onCallStateChanged(pState, pIncomingNumber);
			// Does nothing while the provider has no current playlist, and ignores repeats of the
			// same state.
			if(mPlaylistProvider.get() != null && pState != mCurrentState)
			{
				mCurrentState = pState;
				
				if(pState == TelephonyManager.CALL_STATE_IDLE && mPlayRing)
				{
					mPlayRing = false;
					mShouldBePlaying = true;
					mPlayerWrapper.start();
					// Playback restarts before the volume is raised back to the saved level.
					mPlayerWrapper.changeVolume(mAudioManager, mLastVolumeSetting, null);

				}
				else if(pState != TelephonyManager.CALL_STATE_IDLE && 
						mPlayerWrapper.getState().isPlaying())
				{
					mShouldBePlaying = false;
					mLastVolumeSetting = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					// Volume is ramped to 0 first, and the pause happens only in the completion
					// callback.
					mPlayerWrapper.changeVolume(mAudioManager, 0, new PlayerWrapper.VolumeChangeComplete() {
						
						@Override
						public void onComplete() {
							mPlayerWrapper.pause();
							
						}
					});
					mPlayRing = true;
				}
				// A call that rings while nothing is playing leaves mShouldBePlaying unchanged and
				// still pushes it to the lock screen.
				mLockUpdate.updateLockscreen(mShouldBePlaying);
			}
		}
	};
	
	protected BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("state")) {
		        int state = intent.getIntExtra("state", 0);
		        // Only a change from connected to state 0 pauses. The sticky headset broadcast
		        // delivered at registration, with no headset attached, therefore leaves playback
		        // alone.
		        if(mHeadsetConnected && state == 0) 
		        {
		        	mHeadsetConnected = false;
		        	mPlayRing = false;
		        	if(mPlayerWrapper.getState().isPlaying())
		        		mPlayerWrapper.pause();
		        }
		        else if(!mHeadsetConnected && (state == 1 || state == 2 || state == 3))
		        	mHeadsetConnected = true;
		        	
		    }
		}
	};
	
	protected BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context aContext, Intent aIntent) {
			String action = aIntent.getAction();
			if(action != null)
			{
				Bundle extras = aIntent.getExtras();
				if(extras != null)
				{
					BluetoothDevice device = (BluetoothDevice) extras.get("android.bluetooth.device.extra.DEVICE");
					int deviceClass = device.getBluetoothClass().getDeviceClass();
					// headphones, wearable headset and car audio device classes
					if(deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO) {
						// A disconnect request matches neither branch; only a completed disconnect
						// pauses playback.
						if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) 
							mHeadsetConnected = true;
						else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) 
						{
							mHeadsetConnected = false;
							if(mPlayerWrapper.getState().isPlaying())
				        		mPlayerWrapper.pause();
						}
					}
				}
			}
		}
	};
	
}
