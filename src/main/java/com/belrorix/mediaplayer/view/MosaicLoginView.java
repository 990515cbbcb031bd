/*
 * Runs the sign-in screen: onResume either moves on, shows loading or wires the Connect button.
 * After Facebook authorization, FacebookInfoRunnable asks for the user's id and an IdRequest
 * reports to mHandler. Success starts GCM registration, clears the pending-login flag and, on the
 * first run only, follows the most-played local artists through mTop25 before executeAction.
 * Failure clears the flag and finishes the activity. executeAction then goes back or opens
 * ContentBrowser with the saved next screen and the original intent extras.
 */
package com.belrorix.mediaplayer.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.android.DialogError;
import com.facebook.android.FacebookError;
import com.belrorix.analytics.Analytics;
import com.belrorix.facebook.FacebookAPI;
import com.belrorix.facebook.FacebookAuthorizeListener;
import com.belrorix.facebook.util.IdRequest;
import com.belrorix.mediaplayer.R;
import com.belrorix.mediaplayer.Songbird;
import com.belrorix.mediaplayer.Utils;
import com.belrorix.mediaplayer.activities.ContentBrowser;
import com.belrorix.mediaplayer.widgets.AnimationImage;
import com.belrorix.network.NetworkManager;
import com.belrorix.notification.GCMManager;
import com.belrorix.soundboard.SoundBoardPrefs;
import com.belrorix.soundboard.SoundboardListener;
import com.belrorix.soundboard.SoundboardServer;
import com.belrorix.stream.StreamException;
import com.belrorix.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Login/Splash screen view. This view handles all of the login/start activities.
 *
 */
public class MosaicLoginView extends BaseContentBrowserView {

	/**
	 * The most artists that are auto-followed on the first run.
	 */
	public static final int TOP_ARTISTS = 25;
	protected static final String VIEW_CATEGORY = "mosaic:login";
	/**
	 * This is the intent extra "SoundboardPostNavView"; null sends executeAction back instead of
	 * forward.
	 */
	protected String mNextScreen;
	protected Bundle mPreviousBundle;
	/**
	 * In the "Login" preference file, the boolean "query" marks a login in progress: it is set
	 * after Facebook authorization and cleared when mHandler gets a result.
	 */
	protected final String mPref = "Login";
	protected final String mKey = "query";
	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates this view.
	 * Only the what values 1 and 2 are acted on; any other message is ignored.
	 */
	private Handler mHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	if (msg.what == 1) { // We have a userID, Mosaic endpoint needs to be pinged
	    		// Create a gcm registration
	    		GCMManager gcm = new GCMManager(mActivity);
	    		gcm.start();
	    		
	    		// Clear the pending login flag
				mActivity.getSharedPreferences(mPref, Context.MODE_PRIVATE)
				.edit().putBoolean(mKey, false).commit();
				
				// Check on the first run
				SharedPreferences aSharedPrefs = mActivity.getSharedPreferences("mediaPlayerPrefs", Context.MODE_PRIVATE);
				// The flag defaults to true when absent, so a fresh install goes through the
				// auto-follow.
				boolean aFirstRun = aSharedPrefs.getBoolean("friends.firstRun", true);
				
				if (aFirstRun) {
					// An AsyncTask instance can be executed only once; executing it again throws
					// IllegalStateException.
					mTop25.execute((Void)null);
				} else {
					executeAction();
				}
	    	} else if (msg.what == 2) { // We have a problem
	    		Logger.error(this, "Problems Authenticating. Message: " + msg.obj);
	    		// No login is pending any more, so the next visit offers Connect again
				mActivity.getSharedPreferences(mPref, Context.MODE_PRIVATE)
				.edit().putBoolean(mKey, false).commit();
	    		mActivity.finish();
	    	}
	    }
	};
	
	AsyncTask<Void, Void, Void> mTop25 = new AsyncTask<Void, Void, Void>() {
		@Override
		protected Void doInBackground(Void... params) {
			// The MediaStore queries run here on the task's background thread.
			TreeSet<ArtistMap> artists = getTopArtists();

			Iterator<ArtistMap> iterator = artists.iterator();

			final List<String> artistIds = new ArrayList<String>();
			final int size = artists.size();
			for (int i = 0, count=0; i < size; i++) {
				ArtistMap artistMap = iterator.next();
				// The set sorts ascending by track count, so only the last TOP_ARTISTS entries
				// pass: with 40 artists, counts 15 to 39, i.e. 25 names. With 25 or fewer artists,
				// every one passes.
				if (count >= size - TOP_ARTISTS) {
					// Skip the blacklisted artist
					if (artistMap.artist.equalsIgnoreCase("Dr. Mad")) continue;
					artistIds.add(artistMap.artist);
				}
				// count does not advance for a skipped artist, but it is already past the
				// threshold by then, so every later entry still passes; the list holds 24 names
				// when that artist is among the top 25.
				count++;
			}

			// Both outcomes set friends.firstRun to false, so the auto-follow is tried only once,
			// and both continue to executeAction on the UI thread. Only success sets displayTop25.
			SoundboardServer.get().bulkFollowArtist(artistIds, new SoundboardListener<List<String>>() {
				@Override
				public void onSuccess(List<String> strings) {
					Logger.debug(this, "Successfully followed top 25 artists");
					// The reported value is the number of local artists found, not the number sent
					// to follow.
					Analytics.getAnalytics().trackEvent("user", "auto_follow_complete", "success", size);
					SharedPreferences prefs = mActivity.getSharedPreferences(
							"mediaPlayerPrefs", 0);
					//put first run = false in the shared prefs
					prefs.edit().putBoolean("friends.firstRun", false).commit();
					mActivity.getSharedPreferences("mediaPlayerPrefs", Context.MODE_PRIVATE)
					.edit().putBoolean("displayTop25", true).commit();
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							executeAction();
						}
					});
					
				}
	
				@Override
				public void onFailure(String message, StreamException exception) {
					Logger.debug(this, "Failed to follow top 25 artists");
					Analytics.getAnalytics().trackEvent("user", "auto_follow_complete", "failed", size);
					SharedPreferences prefs = mActivity.getSharedPreferences(
							"mediaPlayerPrefs", 0);
					//put first run = false in the shared prefs
					prefs.edit().putBoolean("friends.firstRun", false).commit();
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							executeAction();
						}
					});
				}
			});
			return null;
		}
	};
	
	private NetworkManager networkManager;
	protected static final String TAG = MosaicLoginView.class.getSimpleName();
	
	private TreeSet<ArtistMap> getTopArtists() {
		String[] proj = { 
			MediaStore.Audio.Artists.ARTIST,
			MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
			MediaStore.Audio.Artists.NUMBER_OF_ALBUMS
			};
		ContentResolver contentResolver = mActivity.getContentResolver();
		// Artists from external and internal storage are merged. The phone-storage query is added
		// only when it does not throw SQLiteException.
		Cursor externalCursor = contentResolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, proj, null, null, null);
		Cursor internalCursor = contentResolver.query(MediaStore.Audio.Artists.INTERNAL_CONTENT_URI, proj, null, null ,null);
		Cursor[] cursors;
		try {
		    Cursor phoneCursor = contentResolver.query(Utils.sPhoneMediaStorageUri,
		            proj, null, null, null);
	        cursors = new Cursor[]{externalCursor, internalCursor, phoneCursor};
        } catch (SQLiteException ex) {
            cursors = new Cursor[]{externalCursor, internalCursor};
        }

		Cursor cursor = new MergeCursor(cursors);
		// The TreeSet drops entries that compareTo ranks as equal, so a name with the same track
		// and album counts in two stores is kept once. The same name with different counts is kept
		// twice.
		TreeSet<ArtistMap> artists = new TreeSet<ArtistMap>();
		try {
			if (cursor.moveToFirst()) {
				do {
					String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
					if (!"<unknown>".equalsIgnoreCase(artist)) {
						int numTracks = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS));
						int numAlbums = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS));
						ArtistMap artistMap = new ArtistMap(artist, numAlbums, numTracks);
						artists.add(artistMap);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Logger.error(this, "Problems getting top 25 artists", e);
		} finally {
			cursor.close();
		}
		return artists;
	}
	
	class ArtistMap implements Comparable<ArtistMap> {
		String artist;
		int numAlbums;
		int numTracks;
		ArtistMap(String artist, int numAlbums, int numTracks) {
			this.artist = artist;
			this.numAlbums = numAlbums;
			this.numTracks = numTracks;
		}
		
		@Override
		public int compareTo(ArtistMap another) {
			if (this.numTracks == another.numTracks) {
				if (this.numAlbums == another.numAlbums) {
					return this.artist.compareTo(another.artist);
				} else {
					return (this.numAlbums > another.numAlbums)?1:-1;
				}
			} else {
				return (this.numTracks > another.numTracks)?1:-1;
			}
		}
	}

	public MosaicLoginView(Activity aActivity, int aLayoutId, ViewGroup aViewRoot, String pViewKey) {
		super(aActivity, aLayoutId, aViewRoot);
		networkManager = new NetworkManager(aActivity);
		setViewKey(pViewKey);
		setViewCategory(VIEW_CATEGORY);
		setHeaderViewText(aActivity.getString(R.string.soundboard_login));
		mNextScreen = aActivity.getIntent().getStringExtra("SoundboardPostNavView");
		// These extras are kept so that executeAction can pass all of them on to the next screen.
		mPreviousBundle = aActivity.getIntent().getExtras();
	}

	protected void executeAction() {
		// Having no next screen, or Songbird as the next screen, means returning to the previous
		// screen.
		if (mNextScreen == null || mNextScreen.equals(Songbird.class.getSimpleName())) {
			mActivity.onBackPressed();
		} else {
			Bundle aBundle = new Bundle();
			aBundle.putAll(mPreviousBundle);
			Intent i = new Intent(mActivity, ContentBrowser.class);
			aBundle.putString("ContentAreaViewKey",  mNextScreen);
			aBundle.putBoolean("ContentViewPopPrevious",  true);
			i.putExtras(aBundle);
			mActivity.startActivity(i);
		}
	}

	/**
	 * Button click event.
	 * @param v The view that was clicked.
	 */
	protected void onConnect(final View v) {
		// With no network an error toast is shown and the button is left as it was.
		if (!networkManager.hasActiveNetwork()) {
			FacebookAPI.get().showErrorToast();
			return;
		}
		final Button connectButton = (Button)mView.findViewById(R.id.facebook_connect);
		// The button stays disabled and reads "connecting" until authorization calls back. Cancel
		// and complete restore it, and both error callbacks finish the activity.
		setConnecting(connectButton);
		// Update Soundboard endpoint, then authorize with facebook
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("from", "fbConnect");
		Analytics.getAnalytics().trackEvent("/songbird.me/welcome_next", null, properties);
		SoundboardServer.get().forceAppDetails(new Runnable() {
			@Override
			public void run() {
				// Authorization is started through runOnUiThread, whichever thread runs the
				// forceAppDetails callback.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						FacebookAPI.get().authorize(new FacebookAuthorizeListener(mActivity, FacebookAPI.getPermissions()) {
							@Override
							public void onCancel() {
								connectButton.setEnabled(true);
								connectButton.setText(R.string.facebook_connect_button);
								Analytics.getAnalytics().trackEvent("user", "login_canceled");
								mActivity.finish();
							}
		
							@Override
							public void onComplete(Bundle aValues) {
								connectButton.setEnabled(true);
								connectButton.setText(R.string.facebook_connect_button);
								Analytics.getAnalytics().trackEvent("user", "login_successful");
								// The pending flag is set before the id lookup starts, so if the
								// screen resumes meanwhile onResume shows loading instead of the
								// Connect button.
								mActivity.getSharedPreferences(mPref, Context.MODE_PRIVATE)
									.edit().putBoolean(mKey, true).commit();
								displayLoading();
								FacebookInfoRunnable aRunnable = new FacebookInfoRunnable(mHandler, mActivity);
								// runOnUiThread runs the task at once when it is called on the UI
								// thread.
								mActivity.runOnUiThread(aRunnable);
								Analytics.getAnalytics().track("/friend_list_view");
							}
		
							@Override
							public void onError(DialogError e) {
								Logger.error(TAG, "onError", e);
								Analytics.getAnalytics().trackEvent("user", "login_failed", e.toString(), 0);
								mActivity.finish();
							}
		
							@Override
							public void onFacebookError(FacebookError e) {
								Logger.error(TAG, "onFacebookError", e);
								Analytics.getAnalytics().trackEvent("user", "login_failed", e.toString(), 0);
								mActivity.finish();
							}
						});
					}
				});
			}
		});
	}
	
	@Override
	public boolean recreateViewOnOrientationChange() {
		return true;
	}
	
	protected void displayLoading() {
		// The login container is shown, and the spinner is given to the AnimationImage both as its
		// image and as its animation.
		mView.findViewById(R.id.mosaic_login_container).setVisibility(View.VISIBLE);
		
		// Set the loading
		AnimationImage aImage = (AnimationImage)mView.findViewById(R.id.mosaic_login_loading);
		AnimationDrawable aAnimation = (AnimationDrawable)mActivity.getResources().getDrawable(R.drawable.spinner);
		aImage.setImageDrawable(aAnimation);
		aImage.setAnimation(aAnimation);
	}
	
	protected void setConnecting(Button pConnect) {
		pConnect.setText(R.string.connecting);
		pConnect.setEnabled(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A missing network only produces a toast here; the branch below still picks the screen
		// state.
		if (!networkManager.hasActiveNetwork()) {
			FacebookAPI.get().showErrorToast();
		}
		SoundBoardPrefs aPref = new SoundBoardPrefs(mActivity);
		
		// Two parts to verify are valid, the facebook session, and the user info.
		if (FacebookAPI.getFacebookAPI().isSessionValid() && aPref.hasUserInfo()) {
			executeAction();
		} else if (FacebookAPI.get().isSessionValid()
				&& mActivity.getSharedPreferences(mPref, Context.MODE_PRIVATE).getBoolean(mKey, false)) {
			displayLoading();
		} else { // Register for events
			final Button connectButton = (Button)mView.findViewById(R.id.facebook_connect);
			connectButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytics.getAnalytics().trackEvent("user", "login_screen_login_click");
					onConnect(v);
				}
			});
		}
	}

	/**
	 * Used in conjunction with a handler. Requests the user's Facebook id and reports the result to the handler.
	 */
	protected static class FacebookInfoRunnable implements Runnable{
		Handler mHandler;
		Activity mActivity;
		
		public FacebookInfoRunnable(Handler aHandler, Activity aActivity) {
			mHandler = aHandler;
			mActivity = aActivity;
		}
		
		@Override
		public void run() {
			// We have to ask Facebook for the user ID.
			Bundle aBundle = new Bundle();
			// The "me" request asks for the id, name and email fields, and IdRequest gets mHandler
			// to report the result.
			aBundle.putString("fields", "id,name,email");
			final FacebookAPI.FacebookAPIRequest aRequest = FacebookAPI.get().newRequest("me", aBundle, "GET", new IdRequest(mHandler));
			SoundboardServer.get().forceAppDetails(new Runnable() {
				@Override
				public void run() {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The id request is issued through authorize on the UI thread, after
							// the app details have been refreshed.
							FacebookAPI.get().authorize(mActivity, aRequest);
						}
					});
				}
			});
		}
	}
}
