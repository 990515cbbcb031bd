package com.belrorix.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorix.data.IMusicData;
import com.belrorix.data.events.AbstractEventListener;
import com.belrorix.data.events.MusicEventListener;
import com.belrorix.logic.presenter.MusicScreenPresenter;
import com.belrorix.logic.view.IMusicScreenView;
import com.squareup.otto.Bus;

/**
 * Implementation of the centre fragment screen which shows the user his or her
 * music
 */
public class MusicFragment extends Fragment implements CenterFragment {

	/** Shared preferences cache file */
	protected static final String CACHE_FILE = "musicFragment";

	/** The application delegate */
	protected IAppDelegate mDelegate;

	/** The view of the screen */
	protected GridView mList;

	/** The adapter for the list */
	protected MusicAdapter mAdapter;

	/** The presenter for the screen */
	protected MusicScreenPresenter mPresenter;

	/**
	 * The event listener which will feed us with updated database information
	 */
	protected MusicEventListener mListener;

	/** The bus we will use to get our media information */
	protected Bus mEventBus;

	/** Listener for music data changes */
	protected MusicEventListener mMusicListener;

	/**
	 * Called as the fragment is attached to the hosting activity allowing us
	 * to save off needed information
	 * 
	 * @param pActivity
	 *            - The application delegate
	 */
	@Override
	public void onAttach(Activity pActivity) {
		super.onAttach(pActivity);
		// The hosting activity must implement IAppDelegate, or this cast throws
		// ClassCastException.
		mDelegate = (IAppDelegate) pActivity;
		mEventBus = mDelegate.getEventBus();
	}

	/**
	 * Called in order to create the view for our home screen
	 * 
	 * @param pInflater
	 *            - The inflater used to expand the view
	 * @param pContainer
	 *            - The view group to be the parent of the view
	 * @param pSavedInstanceState
	 *            - The saved instance bundle
	 * @return
	 */
	@Override
	public View onCreateView(final LayoutInflater pInflater,
			final ViewGroup pContainer, final Bundle pSavedInstanceState) {
		// The inflated root is used directly as the GridView, so the new_home layout must have a
		// GridView at its root.
		mList = (GridView) pInflater.inflate(R.layout.new_home, pContainer,
				false);
		mAdapter = new MusicAdapter(pInflater);
		// Cached counts are loaded before the adapter is attached, so the first draw shows the
		// last saved numbers and not "0".
		setupAdapter();
		mList.setAdapter(mAdapter);
		setCols();
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> pParent,
					final View pView, final int pPosition, final long pID) {
				// The clicked position indexes MusicScreenItems.values(), the same lookup getView
				// uses. Reordering the enum changes both the grid order and which presenter action
				// each cell fires.
				MusicScreenItems aItem = MusicScreenItems.values()[pPosition];

				switch (aItem) {
				case ALBUMS_VIEW:
					mPresenter.onAlbum();
					break;
				case ARTISTS_VIEW:
					mPresenter.onArtist();
					break;
				case GENRE_VIEW:
					mPresenter.onGenre();
					break;
				case PLAYLISTS_VIEW:
					mPresenter.onPlaylist();
					break;
				case SONGS_VIEW:
					mPresenter.onSong();
					break;
				}

			}
		});

		return mList;
	}
	
	/**
	 * Shows one column in portrait and two otherwise. It is re-applied on configuration changes.
	 */
	protected void setCols() {
		if(FragmentUtilities.isPortrait(getActivity())) {
			mList.setNumColumns(1);
		} else {
			mList.setNumColumns(2);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setCols();
	}

	/**
	 * Get the music delegate and setup a listener so that we can present our
	 * view
	 */
	protected MusicScreenPresenter getPresenter() {
		// The listener must exist before setupComplete() is called on it. Its delegate reads
		// mPresenter each time it is asked, so it sees the presenter assigned on the next line.
		setupListeners();
		mPresenter = mDelegate.getPresenterFactory().getMusicPresenter(mAdapter);
		mMusicListener.setupComplete();

		return mPresenter;
	}

	/**
	 * Sets up a listener to get updated database information
	 */
	protected void setupListeners() {
		// The null guard keeps the listener from being registered twice on the bus.
		// cleanupListeners() clears it, so each onResume after an onPause registers a fresh one.
		if (mMusicListener == null) {
			mMusicListener = new MusicEventListener(
					new AbstractEventListener.Delegate<IMusicData.EventUpdate>() {

						@Override
						public IMusicData.EventUpdate getPresenter() {
							return mPresenter;
						}

					});

			mEventBus.register(mMusicListener);
		}
	}

	/**
	 * Cleanup the listener so that we don't receive database information that
	 * won't get updated
	 */
	protected void cleanupListeners() {
		// This runs from onPause after the listener was registered in onResume. Setting the field
		// to null lets the next onResume create and register a new listener.
		mEventBus.unregister(mMusicListener);
		mMusicListener = null;
	}

	/** Called as the fragment comes back into focus */
	@Override
	public void onResume() {
		super.onResume();
		// The presenter is rebuilt and the listener re-registered on every resume, matching the
		// cleanup done in onPause.
		getPresenter();
	}

	/**
	 * Setup the adapter so that we cache the number of items from the database
	 */
	protected void setupAdapter() {
		SharedPreferences aPreferences = getActivity().getSharedPreferences(
				CACHE_FILE, Context.MODE_PRIVATE);
		mAdapter.setupValues(aPreferences);
	}

	/**
	 * Called in order to save off important information to cache
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Counts are saved before the listener is removed, so the cache holds the last values the
		// presenter delivered.
		saveAdapter();
		cleanupListeners();
	}

	/**
	 * Helper method used to actually save the adapter to cache
	 */
	protected void saveAdapter() {
		SharedPreferences.Editor aEditor = getActivity().getSharedPreferences(CACHE_FILE,
				Context.MODE_PRIVATE).edit();
		mAdapter.persistValues(aEditor);
		// commit() writes synchronously, so the counts are on disk before the fragment leaves the
		// foreground.
		aEditor.commit();
	}

	/**
	 * Nothing to be performed on the left action
	 */
	@Override
	public void onLeftAction() {
		// nothing to do
	}

	/**
	 * Nothing to be performed on the right action
	 */
	@Override
	public void onRightAction() {
		// nothing to do
	}

	/**
	 * Method used to determine what screen we are on
	 * 
	 * @return - MUSIC as it is the music fragment
	 */
	@Override
	public Songbird.SCREENS getScreen() {
		return Songbird.SCREENS.MUSIC;
	}

	/**
	 * Static item used to maintain the information for the main menu items to
	 * be presented to the user
	 */
	enum MusicScreenItems {

		/**
		 * Every item passes 0 as secondaryTextResourceId. The secondary text shown comes from the
		 * adapter's totals, not from this field.
		 */
		PLAYLISTS_VIEW(R.drawable.home_icon_playlists,
				R.string.playlist_header, 0), ARTISTS_VIEW(
				R.drawable.home_icon_artists, R.string.artist_header, 0), SONGS_VIEW(
				R.drawable.home_icon_songs, R.string.songs_header, 0), ALBUMS_VIEW(
				R.drawable.home_icon_albums, R.string.album_header, 0), GENRE_VIEW(
				R.drawable.home_icon_genres, R.string.genre_header, 0);

		/** Id for the icon of the item */
		protected int iconResourceId;

		/** Id for the main resource text */
		protected int mainTextResourceId;

		/** Id for the secondary resource text */
		protected int secondaryTextResourceId;

		/**
		 * Private constructor used to set all the values of the object
		 * 
		 * @param pIcon
		 *            - Id of the image resource icon
		 * @param pMainTextId
		 *            - Id of the main image resource information
		 * @param pSecondaryTextId
		 *            - Id of the secondary text information
		 */
		private MusicScreenItems(int pIcon, int pMainTextId,
				int pSecondaryTextId) {
			iconResourceId = pIcon;
			mainTextResourceId = pMainTextId;
			secondaryTextResourceId = pSecondaryTextId;
		}
	}

	/**
	 * Adapter used to populate our home screen
	 */
	static class MusicAdapter extends BaseAdapter implements IMusicScreenView {

		/** Number of playlist items in the database */
		protected String mPlaylistTotal;

		/** Number of artist items in the database */
		protected String mArtistTotal;

		/** Number of song items in the database */
		protected String mSongTotal;

		/** Number of album items in the database */
		protected String mAlbumTotal;

		/** Number of genre items in the database */
		protected String mGenreTotal;

		/** Inflater used to expand the view for the adapter */
		protected LayoutInflater mInflater;

		/** Enum values needed for cache information */
		protected enum CacheValues {
			/**
			 * The constant names are the SharedPreferences keys. Renaming one drops the count
			 * cached under its old name.
			 */
			ALBUM, ARTIST, GENRE, PLAYLIST, SONG
		}

		/**
		 * Constructor used to set the default values for the adapter. Used until
		 * the real values are obtained
		 * 
		 * @param pInflater
		 *            - The inflater used to expand the view
		 */
		public MusicAdapter(final LayoutInflater pInflater) {
			// These "0" defaults match the fallback in getString(), so a missing cache entry looks
			// the same as a fresh adapter.
			mGenreTotal = "0";
			mPlaylistTotal = "0";
			mArtistTotal = "0";
			mAlbumTotal = "0";
			mSongTotal = "0";

			mInflater = pInflater;
		}

		/**
		 * Get the total number of items which need to be placed in the adapter
		 * 
		 * @return - number of items to the populated
		 */
		@Override
		public int getCount() {
			// There is one cell per MusicScreenItems constant, independent of the database
			// contents.
			return MusicScreenItems.values().length;
		}

		/**
		 * Nothing to do by default
		 */
		@Override
		public Object getItem(int pPosition) {
			return null;
		}

		/**
		 * Nothing to do by default
		 */
		@Override
		public long getItemId(int pPosition) {
			return 0;
		}

		/**
		 * Get the view to be displayed in the screen. This will populate the
		 * view with the correct icon and main resource/secondary text values
		 * 
		 * @param pPosition
		 *            - The position of the item to be shown
		 * @param pConvert
		 *            - The view to be converted
		 * @param pParent
		 *            - The parent view group of the screen
		 * @return - The populated view
		 */
		@Override
		public View getView(final int pPosition, final View pConvert,
				final ViewGroup pParent) {
			View aRet;
			// A recycled view is reused. Icon and both texts are set on every call, so nothing
			// stale from its old position remains.
			if (pConvert == null) {
				aRet = mInflater.inflate(R.layout.home_item, pParent, false);
			} else {
				aRet = pConvert;
			}

			MusicScreenItems aItem = MusicScreenItems.values()[pPosition];

			ImageView aIcon = (ImageView) aRet.findViewById(R.id.home_icon);
			aIcon.setImageResource(aItem.iconResourceId);

			TextView aMain = (TextView) aRet.findViewById(R.id.main_text);
			aMain.setText(aItem.mainTextResourceId);

			TextView aSecondary = (TextView) aRet
					.findViewById(R.id.secondary_text);
			aSecondary.setText(format(getSecondary(aItem)));

			return aRet;
		}

		/**
		 * Formatter for the secondary text to be displayed
		 * 
		 * @param pValue
		 *            - The string which will displayed
		 * @return - The formatted string
		 */
		protected String format(final String pValue) {
			// For example, "12" is shown as "(12)".
			return String.format("(%s)", pValue);
		}

		/**
		 * Get the correct secondary text to be displayed
		 * 
		 * @param pItem
		 *            - The item which should be displayed
		 * @return - The string to be displayed
		 */
		protected String getSecondary(final MusicScreenItems pItem) {
			// The "" default is returned only if an item has no case below.
			String aRet = "";

			switch (pItem) {
			case ALBUMS_VIEW:
				aRet = mAlbumTotal;
				break;
			case ARTISTS_VIEW:
				aRet = mArtistTotal;
				break;
			case GENRE_VIEW:
				aRet = mGenreTotal;
				break;
			case PLAYLISTS_VIEW:
				aRet = mPlaylistTotal;
				break;
			case SONGS_VIEW:
				aRet = mSongTotal;
				break;
			}

			return aRet;
		}

		/**
		 * Set the total number of songs which exist in the system
		 */
		@Override
		public void setSongTotal(final String pTotal) {
			mSongTotal = pTotal;
			// Each setter redraws the grid, so a count from the presenter replaces the cached
			// value on screen.
			notifyDataSetChanged();
		}

		/**
		 * Set the total number of playlists which exist in the system
		 */
		@Override
		public void setPlaylistTotal(final String pTotal) {
			mPlaylistTotal = pTotal;
			notifyDataSetChanged();
		}

		/**
		 * Set the total number of artists which exist in the system
		 */
		@Override
		public void setArtistTotal(final String pTotal) {
			mArtistTotal = pTotal;
			notifyDataSetChanged();
		}

		/**
		 * Set the total number of albums which exist in the system
		 */
		@Override
		public void setAlbumTotal(final String pTotal) {
			mAlbumTotal = pTotal;
			notifyDataSetChanged();
		}

		/**
		 * Set the total number of genres which exist in the system
		 */
		@Override
		public void setGenreTotal(final String pTotal) {
			mGenreTotal = pTotal;
			notifyDataSetChanged();
		}

		/**
		 * Save a value to be kept to the cache
		 * 
		 * @param pEditor
		 *            - The editor used to save the value off
		 * @param pItem
		 *            - The enum helper used to access the value
		 * @param pValue
		 *            - The string information which we want to save off
		 */
		protected void saveItem(final SharedPreferences.Editor pEditor,
				final CacheValues pItem, final String pValue) {
			pEditor.putString(pItem.name(), pValue);
		}

		/**
		 * Access a value which in the cache/shared preferences
		 * 
		 * @param pPreferences
		 *            - The saved preferences
		 * @param pValue
		 *            - The value we are trying to retrieve
		 * @return - The string associatd with the key, or the value 0 if it
		 *         doesn't exist
		 */
		protected String getString(final SharedPreferences pPreferences,
				final CacheValues pValue) {
			// A key that has never been saved reads as "0".
			return pPreferences.getString(pValue.name(), "0");
		}

		/**
		 * Used to setup the values which will persist with the adapter
		 * 
		 * @param pPreferences
		 *            - The saved preferences/cache
		 */
		public void setupValues(final SharedPreferences pPreferences) {
			// Each count is read under the same key that persistValues() writes it to.
			mAlbumTotal = getString(pPreferences, CacheValues.ALBUM);
			mArtistTotal = getString(pPreferences, CacheValues.ARTIST);
			mGenreTotal = getString(pPreferences, CacheValues.GENRE);
			mPlaylistTotal = getString(pPreferences, CacheValues.PLAYLIST);
			mSongTotal = getString(pPreferences, CacheValues.SONG);
		}

		/**
		 * Helper method used to save off the values needed for the adapter to
		 * the needed cache
		 * 
		 * @param pEditor
		 *            - The editor used to save off information
		 */
		public void persistValues(final SharedPreferences.Editor pEditor) {
			saveItem(pEditor, CacheValues.ALBUM, mAlbumTotal);
			saveItem(pEditor, CacheValues.ARTIST, mArtistTotal);
			saveItem(pEditor, CacheValues.GENRE, mGenreTotal);
			saveItem(pEditor, CacheValues.PLAYLIST, mPlaylistTotal);
			saveItem(pEditor, CacheValues.SONG, mSongTotal);
		}
	}
}
