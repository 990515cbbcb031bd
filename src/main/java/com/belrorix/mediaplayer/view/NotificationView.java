/*
 * Builds and posts the playback notification under id 1. The setters only store title, artist,
 * play state and share flags; these are read when a display request completes.
 * displayNotification(true) cancels any pending build, loads the album bitmap on a background
 * AsyncTask, and then on the UI thread builds the notification through NotificationHelper. From
 * Honeycomb on, it customises the content view's art, play/pause, close and share controls. The
 * result is posted through the manager and handed to the delegate, while
 * displayNotification(false) removes it and hands the delegate null.
 */
package com.belrorix.mediaplayer.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.belrorix.logic.view.INotificationView;
import com.belrorix.mediaplayer.R;
import com.belrorix.mediaplayer.dialogs.NotificationHelper;
import com.belrorix.mediaplayer.service.SongbirdMedia;
import com.belrorix.mediaplayer.youtube.YouTubePlayerService;

public class NotificationView implements INotificationView {

	protected Delegate mDelegate;
	protected boolean mCanShare = false;
	protected boolean mIsYouTubePlaylist = false;

	/**
	 * Supplies album art, the tap intent and the shared state, and receives each posted
	 * notification, or null when it is removed.
	 */
	public static interface Delegate {
		public void showNotification(Notification pNotification);
		public boolean isShared();
		public PendingIntent getNotificationIntent();
		public Bitmap getCurrentAlbumBitmap();
	}
	protected Context mContext;
	protected NotificationManager mManager;
	protected Notification mNotification;
	protected String mTitle, mArtist;
	protected boolean mDisplayPause;
	protected ViewType mViewType;

	/**
	 * Pending art-loading build; reset to null after a successful post so a later call cancels
	 * only an unfinished one.
	 */
	protected AsyncTask<Void, Void, Bitmap> mRunningTask;
	
	public NotificationView(Context pContext, ViewType pViewType, NotificationManager pManager, Delegate pDelegate) {
		mDelegate = pDelegate;
		mContext = pContext;
		mManager = pManager;
		mViewType = pViewType;
	}

	@Override
	public void setArtist(String pArtist) {
		// A null artist is ignored, keeping the previous value.
		if (pArtist != null)
			mArtist = pArtist;
	}

	@Override
	public boolean isInteractive() {
		// Matches the Honeycomb gate below, under which the notification's buttons are customised.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	@Override
	public void setIsYouTubePlaylist(boolean pIsYouTubePlaylist) {
		mIsYouTubePlaylist = pIsYouTubePlaylist;
	}

	@Override
	public void setTitle(String pTitle) {
		if (pTitle != null) {
			mTitle = pTitle;
		}
	}

	@Override
	public void setPlaying(boolean isPlaying) {
		mDisplayPause = isPlaying;
	}

	@Override
	public void setCanShare(boolean pCanShare) {
		mCanShare = pCanShare;
	}

	@Override
	public synchronized void displayNotification(boolean pDisplay) {
		// Cancelling the previous build keeps an older result from being posted over a newer
		// request; synchronized serialises overlapping calls.
		if (mRunningTask != null)
			mRunningTask.cancel(true);
		if (!pDisplay) {
			// Uses the same id 1 that notify posts under.
			mManager.cancel(1);
			mDelegate.showNotification(null);
		} else {
			mRunningTask = new AsyncTask<Void, Void, Bitmap>() {

				@Override
				protected Bitmap doInBackground(Void... params) {
					// May return null, in which case the generic album image is used.
					return mDelegate.getCurrentAlbumBitmap();						
				}

				@SuppressWarnings("deprecation")
				@Override
				protected void onPostExecute(Bitmap result) {
					if (!isCancelled()) {
						Log.d("NotificationView", "onPostExecute");
						PendingIntent aPendingIntent = mDelegate.getNotificationIntent();
						// Example: title "Song" and artist "Band" give "Song - Band".
						String aNotificationText = String.format("%s - %s", mTitle, mArtist);
						mNotification = NotificationHelper.getMediaChangeNotification(
								mContext, getIntentClass(), aNotificationText, aPendingIntent, true);
						// Before Honeycomb the helper's notification is posted without these view
						// changes.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							if (result == null)
								mNotification.contentView.setImageViewResource(R.id.notif_image, R.drawable.generic_album_small);
							else
								mNotification.contentView.setImageViewBitmap(R.id.notif_image, result);

							// While playing, the pause icon shows and close is hidden; while
							// paused, the play icon shows and close is visible.
							if (mDisplayPause) {
								mNotification.contentView.setViewVisibility(R.id.notif_close, View.INVISIBLE);
								mNotification.contentView.setImageViewResource(R.id.notif_play, R.drawable.notif_pause);
							} else {
								mNotification.contentView.setViewVisibility(R.id.notif_close, View.VISIBLE);
								mNotification.contentView.setImageViewResource(R.id.notif_play, R.drawable.notif_play);
							}
							if (mIsYouTubePlaylist) {
								mNotification.contentView.setTextViewText(R.id.notif_share_msg, mContext.getString(R.string.notification_share_playlist_msg));
								mNotification.contentView.setTextViewText(R.id.notif_shared_msg, mContext.getString(R.string.notification_shared_playlist_msg));
							} else {
								mNotification.contentView.setTextViewText(R.id.notif_share_msg, mContext.getString(R.string.notification_share_track_msg));
								mNotification.contentView.setTextViewText(R.id.notif_shared_msg, mContext.getString(R.string.notification_shared_track_msg));
							}
							// When sharing is off, the whole share area is GONE; otherwise exactly
							// one of share or shared is visible, chosen by the delegate.
							mNotification.contentView.setViewVisibility(R.id.notif_share_layout, mCanShare ? View.VISIBLE : View.GONE);
							if (mCanShare) {
								int aSharedVisible, aShareVisible;
								if (mDelegate.isShared()) {
									aSharedVisible = View.VISIBLE;
									aShareVisible = View.INVISIBLE;
								} else {
									aSharedVisible = View.INVISIBLE;
									aShareVisible = View.VISIBLE;
								}
								mNotification.contentView.setViewVisibility(R.id.notif_shared, aSharedVisible);
								mNotification.contentView.setViewVisibility(R.id.notif_share, aShareVisible);
							}							
						}
						mManager.notify(1, mNotification);
						mDelegate.showNotification(mNotification);

						mRunningTask = null;
					}
				}

			}.execute();
		}
	}

	/**
	 * Picks the service class the notification targets; an unexpected view type is logged and
	 * falls back to SongbirdMedia.
	 */
	protected Class<?> getIntentClass() {
		switch (mViewType) {
		case YOUTUBE:
			return YouTubePlayerService.class;
		case LOCAL_MEDIA:
			return SongbirdMedia.class;
		default:
			Log.e("NotificationView", "Unexpected view type: " + mViewType);
			return SongbirdMedia.class;
		}
	}
}
