/*
 * Shares the playing track or a Soundboard playlist to Facebook or another app, and saves a
 * pending share in private preferences when the user is not logged in to Soundboard. Each
 * facebookShare overload fills a ShareData and passes it to facebookLike(Activity, ShareData).
 * That method either shows the chooser through displayChoose or stores the data and closes the
 * sliding drawer. performAction later reloads the stored data, and only when the current view key
 * and drawer mode match the saved ones does it delete the entry and run the like. For the
 * drawer-opened player, setDrawerHandle must be called before performAction.
 */
package com.belrorix.mediaplayer.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SlidingDrawer;

import com.belrorix.data.media.MediaList;
import com.belrorix.facebook.FacebookAPI;
import com.belrorix.facebook.FacebookAPICallback;
import com.belrorix.mediaplayer.PlayableItem;
import com.belrorix.mediaplayer.R;
import com.belrorix.mediaplayer.dialogs.ShareChooser;
import com.belrorix.mediaplayer.service.SongbirdMediaService;
import com.belrorix.mediaplayer.view.adapter.ShareAdapter;
import com.belrorix.mediaplayer.youtube.mediaType.BasePlaylist;
import com.belrorix.soundboard.SoundboardServer;
import com.belrorix.youtube.YoutubeLink;

public class PlayerViewCommon
{

	/**
	 * Null until setDrawerHandle is called; performAction and the main-player callback both depend
	 * on it.
	 */
	protected SlidingDrawer mDrawerHandle;
	/**
	 * Fixed at construction; it picks the callback type and must equal the saved mDrawerOpened for
	 * performAction to replay a share.
	 */
	protected boolean mPlayerWithDrawerOpened;
	
	protected void setDrawerHandle(SlidingDrawer pDrawerHandle) {
		mDrawerHandle = pDrawerHandle;
	}

	/**
	 * Writes every ShareData field and commits synchronously, replacing any share saved earlier
	 * under the same keys.
	 */
	protected void setFacebookShareData(Activity pActivity, ShareData pShareData) {
		
		SharedPreferences aSettings = pActivity.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor aEditor = aSettings.edit();
        pShareData.store(aEditor);
        aEditor.commit();
	}

	/**
	 * Removes each key that ShareData.store writes, so getFacebookShareData returns null
	 * afterwards because SHARE_IMAGE is gone.
	 */
	public void deleteFacebookShareData(Activity pActivity)
	{
		SharedPreferences aSettings = pActivity.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor aEditor = aSettings.edit();
		aEditor.remove(ShareData.SHARE_IMAGE);
		aEditor.remove(ShareData.SHARE_MESSAGE);
		aEditor.remove(ShareData.SHARE_VIEW_KEY);
		aEditor.remove(ShareData.SHARE_ARTIST);
		aEditor.remove(ShareData.SHARE_TRACK);
		aEditor.remove(ShareData.SHARE_GENRE);
		aEditor.remove(ShareData.SHARE_DRAWER_OPENED);
		aEditor.remove(ShareData.SHARE_CAPTION);
		aEditor.remove(ShareData.SHARE_DESCRIPTION);
		aEditor.remove(ShareData.SHARE_LINK);
		aEditor.remove(ShareData.SHARE_SOURCE);
		aEditor.commit();
	}
	
	/**
	 * Only the presence of SHARE_IMAGE marks a saved share; any other key that is absent reads
	 * back as the constructor's default.
	 */
	protected ShareData getFacebookShareData(Activity pActivity)
	{
		SharedPreferences aSettings = pActivity.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (aSettings.contains(ShareData.SHARE_IMAGE))	{
			return new ShareData(aSettings);
		}
		return null;
	}
	
	
	/**
	 * A flat record of one pending share, mirrored key by key into the preferences file named by
	 * SHARED_PREFS_NAME.
	 */
	protected static class ShareData
	{
		protected static final String SHARE_IMAGE = "ShareImage";
		
		protected static final String SHARE_MESSAGE = "ShareMessage";

		protected static final String SHARE_VIEW_KEY = "ShareViewKey";

		protected static final String SHARE_ARTIST = "ShareArtist";

		protected static final String SHARE_TRACK = "ShareTrack";

		protected static final String SHARE_GENRE = "ShareGenre";

		protected static final String SHARE_DRAWER_OPENED = "ShareDrawerOpened";

		protected static final String SHARE_CAPTION = "ShareCaption";

		protected static final String SHARE_DESCRIPTION = "ShareDescription";

		protected static final String SHARE_LINK = "ShareLink";

		protected static final String SHARE_SOURCE = "ShareSource";

		/**
		 * LOCAL and YOUTUBE are the two values the code assigns to mSource; facebookLike compares
		 * mSource with YOUTUBE.
		 */
		protected static final String LOCAL = "local";

		protected static final String YOUTUBE = "youtube";

		public String mImage;
		
		public String mMessage;
		
		public String mViewKey;
		
		public String mArtist;
		
		public String mTrack;
		
		public String mGenre;
		
		public boolean mDrawerOpened;

		public String mCaption;

		public String mDescription;

		public String mLink;

		public String mSource;

	
		/**
		 * Leaves every string field null; each facebookShare overload fills only the fields its
		 * source provides.
		 */
		public ShareData(boolean pDrawerOpened) {
			this.mDrawerOpened = pDrawerOpened;
		}
		
		/**
		 * Absent strings read as empty, the drawer flag as false and the source as LOCAL.
		 */
		protected ShareData(SharedPreferences pSettings) {
			this.mImage = pSettings.getString(SHARE_IMAGE, "");
			this.mMessage = pSettings.getString(SHARE_MESSAGE, "");
			this.mViewKey = pSettings.getString(SHARE_VIEW_KEY, "");
			this.mArtist = pSettings.getString(SHARE_ARTIST, "");
			this.mTrack = pSettings.getString(SHARE_TRACK, "");
			this.mGenre = pSettings.getString(SHARE_GENRE, "");
			this.mDrawerOpened = pSettings.getBoolean(SHARE_DRAWER_OPENED, false);
			this.mCaption = pSettings.getString(SHARE_CAPTION, "");
			this.mDescription = pSettings.getString(SHARE_DESCRIPTION, "");
			this.mLink = pSettings.getString(SHARE_LINK, "");
			// Defaulting to LOCAL keeps mSource non-null for the equals call in facebookLike when
			// stored data is reloaded.
			this.mSource = pSettings.getString(SHARE_SOURCE, LOCAL);
		}
		
		public void store(SharedPreferences.Editor pEditor)
		{
			pEditor.putString(SHARE_IMAGE, mImage);
			pEditor.putString(SHARE_MESSAGE, mMessage);
			pEditor.putString(SHARE_VIEW_KEY, mViewKey);
			pEditor.putString(SHARE_ARTIST, mArtist);
			pEditor.putString(SHARE_TRACK, mTrack);
			pEditor.putString(SHARE_GENRE, mGenre);
			pEditor.putBoolean(SHARE_DRAWER_OPENED, mDrawerOpened);
			pEditor.putString(SHARE_CAPTION, mCaption);
			pEditor.putString(SHARE_DESCRIPTION, mDescription);
			pEditor.putString(SHARE_LINK, mLink);
			pEditor.putString(SHARE_SOURCE, mSource);
		}
	}
	
	protected static final String SHARED_PREFS_NAME="FacebookShare";
	
	public PlayerViewCommon(boolean pPlayerWithDrawerOpened){
		mPlayerWithDrawerOpened = pPlayerWithDrawerOpened;
	}
	
	/**
	 * Replays a saved share only in the same view and the same player mode where it was saved; on
	 * any mismatch it returns and keeps the data for a later call.
	 */
	protected void performAction(Activity pActivity)
	{
		ShareData aShareData = getFacebookShareData(pActivity);
		if (aShareData == null)	{
			return;
		}
		
		// Test whether the view has changed.  Note that the view key can be null.
		String aCurrentViewKey = pActivity.getIntent().getStringExtra("ContentAreaViewKey");
		String aDesiredViewKey = aShareData.mViewKey;
		// An empty saved key counts as null so that it matches a missing intent extra; for
		// example, a saved "" with no extra gives null and null, and the check passes.
		if ((null != aDesiredViewKey) && (0 == aDesiredViewKey.length()))
		{
			aDesiredViewKey = null;
		}
		
		// Continues only when both keys are null or both are equal strings.
		if (!(((null == aCurrentViewKey) && (null == aDesiredViewKey))
				|| ((null != aCurrentViewKey) && (aCurrentViewKey.equals(aDesiredViewKey)))))
		{
			return;
		}
		
		// Test whether the player type has changed.
		if (aShareData.mDrawerOpened != mPlayerWithDrawerOpened)
		{
			return;
		}
		
		// Deleting before the like means a later performAction finds nothing, so each saved entry
		// is replayed once.
		deleteFacebookShareData(pActivity);		
		
		if (this.mPlayerWithDrawerOpened) {
			if (mDrawerHandle != null){
				facebookLike(pActivity, mPlayerWithDrawerOpened, aShareData);
				// The like is started before the drawer opens; the drawer is opened only when it
				// is not already open.
				if (!mDrawerHandle.isOpened()) {
					mDrawerHandle.open();
				}
			}
			else {
				Log.e("PlayerViewCommon", "drawerHandle was not set in performAction");
			}
		} else {
			facebookLike(pActivity, mPlayerWithDrawerOpened, aShareData);
		}

	}

	/**
	 * The callback depends on the player mode, and only the main-player callback receives the
	 * drawer handle. The like is then posted through FacebookAPI with the share's message, image,
	 * artist, caption, description and link.
	 */
	protected void facebookLike(Activity pActivity,
								boolean pDrawerOpen,
								ShareData pShareData)
	{
		// mSource must not be null here; both facebookShare paths set it, and reloaded data
		// defaults it to LOCAL.
		final boolean aIsYouTube = pShareData.mSource.equals(ShareData.YOUTUBE);
		FacebookAPICallback aCallback = null;
		
		if (this.mPlayerWithDrawerOpened) {
			aCallback = new MainPlayerFacebookCallback(mDrawerHandle, pShareData.mArtist, 
													   pShareData.mTrack, pShareData.mGenre, pActivity, 
													   aIsYouTube);	
		} else {
			aCallback = new MiniPlayerFacebookCallback(pActivity, pShareData.mArtist, 
					 pShareData.mTrack, pShareData.mGenre, aIsYouTube);
		}

		FacebookAPI.like(pActivity, pShareData.mMessage, pShareData.mImage, 
				pShareData.mArtist, pShareData.mCaption, pShareData.mDescription, 
				pShareData.mLink, aCallback);
	}
	
	/**
	 * When ShareChooser reports no choice to make, it goes straight to the Facebook like;
	 * otherwise it shows the share targets from ShareAdapter in a dialog.
	 */
	protected void displayChoose(final Activity pActivity,
			 					 final boolean pDrawerOpen,
			 					 final ShareData pShareData)
	{
		final ShareChooser aChooser = new ShareChooser(pActivity.getPackageManager());
		if (!aChooser.shouldChoose())
		{
			facebookLike(pActivity, pDrawerOpen, pShareData);
		}
		else
		{
			LayoutInflater aInflater = pActivity.getLayoutInflater();
			View aView = aInflater.inflate(R.layout.simple_list, null);
			
			ListView aListView = (ListView)aView.findViewById(R.id.simple_list);
			
			ShareAdapter aAdapter = new ShareAdapter(pActivity, aChooser);		
			aListView.setAdapter(aAdapter);
			
			AlertDialog.Builder aBuilder = new AlertDialog.Builder(pActivity);
			aBuilder.setView(aView);
			// The dialog is created before the listener is attached so that the listener can
			// dismiss it after any pick.
			final AlertDialog aDialog = aBuilder.create();
							
			aListView.setOnItemClickListener(new ListView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId)
				{
					Intent aIntent = aChooser.getIntent(pPosition, pActivity);						
					// A target whose class name contains the Facebook app package goes through
					// FacebookAPI; any other target gets the message as EXTRA_TEXT and is launched
					// directly.
					if (aIntent.getComponent().getClassName().contains("com.facebook.katana"))
					{
						facebookLike(pActivity, pDrawerOpen, pShareData);
					}
					else
					{
						aIntent.putExtra(Intent.EXTRA_TEXT, pShareData.mMessage);
						pActivity.startActivity(aIntent);
					}
					
					aDialog.dismiss();
				}				
			});	
			
			aDialog.show();
			
		}	
	}
	
	/**
	 * Shows the share chooser when the user is logged into Soundboard. Otherwise the
	 * share data is stored so the share can be performed later, and the drawer is closed.
	 */
	protected void facebookLike(final Activity pActivity, ShareData pShareData)
	{
		boolean aIsLoginView = isLoginView(pActivity);
		
		// Records the current view key so that performAction can later check that it runs in the
		// view where the share began.
		pShareData.mViewKey = pActivity.getIntent().getStringExtra("ContentAreaViewKey");
		
		// The login view counts as not logged in.
		boolean aIsLoggedIn = (!aIsLoginView && SoundboardServer.login(pActivity));
		
		if (aIsLoggedIn)
		{
			displayChoose(pActivity, mPlayerWithDrawerOpened, pShareData);
		}
		else
		{
			this.setFacebookShareData(pActivity, pShareData);
			
			// Assumes the activity layout contains R.id.sliding_drawer.
			final SlidingDrawer aDrawer = (SlidingDrawer)pActivity.findViewById(R.id.sliding_drawer);
			aDrawer.close();

			return;
		}
	}
	
	/**
	 * Fills track and artist from the media service, then looks up a link before building the
	 * message and handing it to facebookLike.
	 */
	protected void facebookShare(final Activity pActivity, SongbirdMediaService pService)
	{
		final ShareData aShareData = new ShareData(mPlayerWithDrawerOpened);

		try
		{
			PlayableItem aItem = pService.getCurrentItem();
			if ((null == aItem) || (aItem.mID == UNKNOWN_TRACK_ID))  // if nothing is playing, don't want to share
			{
				return;
			}
			aShareData.mTrack = pService.getTrackName();
			aShareData.mArtist = pService.getArtistName();
			aShareData.mSource = ShareData.LOCAL;
		}
		catch (RemoteException aEx)
		{
			// Without the item and its names there is nothing to share.
			Log.e("PlayerViewCommon", "SongbirdMediaService", aEx);
			return;
		}
		// The link lookup runs in the background; onPostExecute runs on the UI thread, where it
		// builds the message and calls facebookLike.
		AsyncTask<Void, Void, String> aTask = new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... pParams)
			{
				return YoutubeLink.getSongbirdLink(aShareData.mArtist, aShareData.mTrack);
			}
			
			@Override
			protected void onPostExecute(String pLink)
			{
				// Both a null result and the literal string "null" count as no link; the no-link
				// message still receives pLink as a format argument.
				if ((pLink == null) || (pLink.equals("null")))
				{
					aShareData.mMessage = pActivity.getString(R.string.facebook_default_like_message_no_link, aShareData.mTrack, aShareData.mArtist, pLink);
				}
				else
				{
					aShareData.mMessage = pActivity.getString(R.string.facebook_default_like_message, aShareData.mTrack, aShareData.mArtist, pLink);
				}
				
				facebookLike(pActivity, aShareData);
			}
		};
		aTask.execute();
	}

	/**
	 * Only playlists of type SoundboardPlaylist are shared; a null playlist or any other type does
	 * nothing.
	 */
	protected void facebookShare(final Activity pActivity, BasePlaylist pPlaylist)
	{
		final ShareData aShareData = new ShareData(mPlayerWithDrawerOpened);

		if (pPlaylist != null)
		{
			switch (pPlaylist.getType())
			{
				case SoundboardPlaylist:
				    // The cast relies on every SoundboardPlaylist-typed playlist implementing
				    // MediaList.ISoundboardPlaylist.
				    MediaList.ISoundboardPlaylist aYouTubePlaylist = (MediaList.ISoundboardPlaylist)pPlaylist;
				    String aTitle = aYouTubePlaylist.getName();
				    aShareData.mImage = aYouTubePlaylist.getIcon();
				    aShareData.mCaption = aYouTubePlaylist.getName();
					aShareData.mDescription = aYouTubePlaylist.getDescription();
					aShareData.mLink = aYouTubePlaylist.getSoundboardURI();
					aShareData.mGenre = "YouTube";
					aShareData.mMessage = pActivity.getString(
							R.string.facebook_default_like_message_playlist, aTitle, aYouTubePlaylist.getSoundboardURI());
					aShareData.mSource = ShareData.YOUTUBE;
					facebookLike(pActivity, aShareData);
					break;
				default:
					break;
			}
		}
		
	}

	/**
	 * Returns true only for the two Soundboard login view keys; a missing key returns false.
	 */
	protected boolean isLoginView(final Activity pActivity)
	{
		String nextView = pActivity.getIntent().getStringExtra("ContentAreaViewKey");
		return (
				(nextView != null) &&
			    ((nextView.equals("SoundboardLogin")) || (nextView.equals("SoundboardInPlaceLogin")))
			   );
	}
	
	/**
	 * Returns the placeholder with UNKNOWN_TRACK_ID only when the service call throws; if the
	 * service returns null, null is passed through.
	 */
	protected static PlayableItem getCurrentItem(SongbirdMediaService pService)
	{
		PlayableItem aItem = new PlayableItem("<UNKNOWN>", null, UNKNOWN_TRACK_ID, -1);
		try
		{
			aItem = pService.getCurrentItem();
		}
		catch (Exception aEx)
		{
			// Keep the placeholder item when the service call fails.
		}
		
		return aItem;
	}
	
	/**
	 * Marks the absence of a real track; facebookShare compares the current item's mID with it
	 * before sharing.
	 */
	public static final int UNKNOWN_TRACK_ID = -1;
}
