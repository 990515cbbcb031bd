/*
 * Mirrors the player's play state, current track and current playlist into a notification view,
 * and turns the view's button presses into player and Facebook calls. onPlayStateChanged queries
 * the player asynchronously, and each callback touches the view only when the reported value
 * differs from its cached field. mIsPlaying and mIsDisplayed are shared by those callbacks,
 * checkDisplay and onClose, and together they decide whether the notification is shown.
 */
package com.belrorix.logic.presenter;

import com.belrorix.data.IFacebook;
import com.belrorix.data.IMusicData;
import com.belrorix.data.IPlayerControl;
import com.belrorix.data.Response;
import com.belrorix.data.media.MediaList;
import com.belrorix.data.media.TrackData;
import com.belrorix.logic.view.INotificationView;

public class NotificationPresenter implements INotificationView.Presenter {
	/**
	 * Cached play state. onPlayPause picks pause or play from it without asking the player, so it
	 * is only as fresh as the last onPlayStateChanged.
	 */
	protected volatile boolean mIsPlaying = false;
	/**
	 * Set by checkDisplay once playback is seen, and cleared only by onClose while not playing.
	 */
	protected volatile boolean mIsDisplayed = false;
	
	protected INotificationView mView;
	protected IPlayerControl mPlayerControl;
	protected IMusicData mMusicData;
	protected IFacebook mFacebook;
	
	protected TrackData mCurrentTrack;
	protected MediaList mCurrentPlaylist;
	
	public NotificationPresenter(INotificationView pView, IPlayerControl pPlayerControl, 
								IFacebook pFacebook) {
		mView = pView;
		mPlayerControl = pPlayerControl;
		mFacebook = pFacebook;
	}
	
	@Override
	public void onPlayPause(){
		if (mIsPlaying)
			mPlayerControl.pause(getControlRes());
		else
			mPlayerControl.play(getControlRes());
	}
	
	@Override
	public void onNext(){
		mPlayerControl.next(getControlRes());
	}
	
	@Override
	public void onPrevious(){
		mPlayerControl.previous(getControlRes());
	}
	
	@Override
	public void onShare(){
		// A current playlist takes priority over the current track; with neither, nothing is
		// shared.
		if (mCurrentPlaylist != null) {
			mFacebook.sharePlaylist(mCurrentPlaylist);
		}
		else if (mCurrentTrack != null) 
			mFacebook.shareLocalMedia(mCurrentTrack.getArtist(), mCurrentTrack.getTitle());
	}
	
	@Override
	public void onFacebookStateChanged() {
		mFacebook.checkFacebookLogin(new Response<Boolean> () {
			@Override
			public void onFailure(Exception ex) {
				mView.setCanShare(false);
			}

			@Override
			public void onSuccess(Boolean pIsLoggedIn) {
				mView.setCanShare(pIsLoggedIn);
				mView.displayNotification(mIsDisplayed);
			} 
		});
	}
	
	protected synchronized void checkDisplay(){
		// Interactive and marked displayed: shown. Not interactive: shown exactly when playing.
		// Interactive but never displayed: left as it is. So pausing hides the notification only
		// on a non-interactive view.
		if (mIsPlaying) 
			mIsDisplayed = true;
			
		if (mIsDisplayed && mView.isInteractive())
			mView.displayNotification(mIsDisplayed);
		else if(!mView.isInteractive())
			mView.displayNotification(mIsPlaying);
		
	}
	
	@Override
	public void onPlayStateChanged() {
		mPlayerControl.isPlaying(getResponse(new Success<Boolean> () {
			@Override
			public void run(Boolean pValue) {
				if (mIsPlaying != pValue) {
					mView.setPlaying(pValue);
					mIsPlaying = pValue;
					checkDisplay();
				}
			}
		}));
		
		mPlayerControl.getCurrentTrack(getResponse(new Success<TrackData>() {
			@Override
			public void run(TrackData pCurrentTrack) {
				// If the player reports a null track, the cache is cleared but the view keeps its
				// old artist and title.
				if (mCurrentTrack == null || !mCurrentTrack.equals(pCurrentTrack)) {
					mCurrentTrack = pCurrentTrack;
					if (mCurrentTrack != null) {
						mView.setArtist(mCurrentTrack.getArtist());
						mView.setTitle(mCurrentTrack.getTitle());
						mView.setIsYouTubePlaylist( mCurrentTrack.getSource() == TrackData.Source.YOUTUBE);
						checkDisplay();
					}
				}
			}
		}));

		mPlayerControl.getCurrentPlaylist(getResponse(new Success<MediaList>() {
			@Override
			public void run(MediaList pCurrentPlaylist) {
				if (mCurrentPlaylist == null || !mCurrentPlaylist.equals(pCurrentPlaylist)) {
					mCurrentPlaylist = pCurrentPlaylist;
					if (mCurrentPlaylist != null) {
						// Only soundboard playlists change the view. Their name overwrites the
						// track title, so the title shown depends on which of the two callbacks
						// runs last.
						switch (mCurrentPlaylist.getType()) {
						case SoundboardPlaylist:
							MediaList.ISoundboardPlaylist aPlaylist = (MediaList.ISoundboardPlaylist) mCurrentPlaylist;
							mView.setTitle(aPlaylist.getName());
							mView.setIsYouTubePlaylist(true);
							checkDisplay();
							break;
						default:
							break;
						}
					}
				}
			}
		}));
	}
	
	@Override
	public void onClose() {
		if (!mIsPlaying) {
			mView.displayNotification(false);
			mIsDisplayed = false;
		}
	}
	
	protected Response<Boolean> getControlRes(){
		return getResponse(null);
	}
	
	/**
	 * Any failure hides the notification. A null pSuccess, as passed by getControlRes for the
	 * player commands, makes success a no-op.
	 */
	protected <T> Response<T> getResponse(final Success<T> pSuccess){
		return new Response<T>() {
			@Override
			public void onFailure(Exception ex) {
				mView.displayNotification(false);
			}

			@Override
			public void onSuccess(T pValue) {
				if (pSuccess != null) {
					pSuccess.run(pValue);
				}
			}
		};
	}
	
	protected interface Success<T> {
		public void run(T value);
	}
	
	@Override
	public void go() {
		onPlayStateChanged();
		onFacebookStateChanged();
	}
	
}
