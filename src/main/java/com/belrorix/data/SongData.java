/*
 * Tracks counts of local albums, artists, genres, playlists and songs, with one loader and counter
 * pair per content type. requestTotal creates the pair for a content type on first use. Each
 * counter is built with the event bus and handed to its loader, so counts arrive in the counter
 * rather than in this class. getContentTotal reads the stored total from that counter and passes
 * it to the callback synchronously, so requestTotal must already have run for that type.
 */
package com.belrorix.data;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.LoaderManager;

import com.belrorix.data.helper.AbstractContentCounter;
import com.belrorix.data.helper.AlbumCounter;
import com.belrorix.data.helper.ArtistCounter;
import com.belrorix.data.helper.GenreCounter;
import com.belrorix.data.helper.PlaylistCounter;
import com.belrorix.data.helper.SongCounter;
import com.belrorix.data.loader.AlbumCountLoader;
import com.belrorix.data.loader.ArtistCountLoader;
import com.belrorix.data.loader.GenreCountLoader;
import com.belrorix.data.loader.PlaylistCountLoader;
import com.belrorix.data.loader.SongCountLoader;
import com.squareup.otto.Bus;

public class SongData implements IMusicData {
	protected Context mContext;
	protected Bus mEventBus;
	protected LoaderManager mManager;
	
	protected AlbumCounter mAlbumCounter;
	protected PlaylistCounter mPlaylistCounter;
	protected SongCounter mSongCounter;
	protected ArtistCounter mArtistCounter;
	protected GenreCounter mGenreCounter;
	
	protected AlbumCountLoader mAlbumLoader;
	protected ArtistCountLoader mArtistLoader;
	protected GenreCountLoader mGenreLoader;
	protected PlaylistCountLoader mPlaylistLoader;
	protected SongCountLoader mSongLoader;

	public SongData(Context pContext, LoaderManager pManager, Bus pEventBus) {
		mContext = pContext;
		mManager = pManager;
		mEventBus = pEventBus;
	}
	
	/**
	 * Delivers the value on the calling thread with no background step, and never calls onFailure.
	 */
	@Override
	public void getContentTotal(Response<Integer> pCallback, Content pContent) {
		switch (pContent) {
		case ALBUM:
			pCallback.onSuccess(mAlbumCounter.getTotal());
			break;
		case ARTIST:
			pCallback.onSuccess(mArtistCounter.getTotal());
			break;
		case GENRE:
			pCallback.onSuccess(mGenreCounter.getTotal());
			break;
		case PLAYLIST:
			pCallback.onSuccess(mPlaylistCounter.getTotal());
			break;
		case SONG:
			pCallback.onSuccess(mSongCounter.getTotal());
			break;
		}
	}
	
	/**
	 * Setup a loader to count a type of local content
	 * @param pContent
	 * @return true if a new loader was created by this call
	 */
	protected boolean setupLoader(Content pContent) {
		boolean aGotSetup = false;
		
		// Each branch builds the counter before the loader because the loader takes the counter as
		// an argument. Only the loader field marks a type as set up, so a repeat call returns
		// false and keeps the existing pair.
		switch (pContent) {
		case ALBUM:
			if (mAlbumLoader == null) {
				mAlbumCounter = new AlbumCounter(mEventBus);
				mAlbumLoader = new AlbumCountLoader(mManager, mContext, mAlbumCounter);
				aGotSetup = true;
			}
			break;
		case ARTIST:
			if (mArtistLoader == null) {
				mArtistCounter = new ArtistCounter(mEventBus);
				mArtistLoader = new ArtistCountLoader(mManager, mContext, mArtistCounter);
				aGotSetup = true;
			}
			break;
		case GENRE:
			if (mGenreLoader == null) {
				mGenreCounter = new GenreCounter(mEventBus);
				mGenreLoader = new GenreCountLoader(mManager, mContext, mGenreCounter);
				aGotSetup = true;
			}
			break;
		case PLAYLIST:
			if (mPlaylistLoader == null) {
				mPlaylistCounter = new PlaylistCounter(mEventBus);
				mPlaylistLoader = new PlaylistCountLoader(mManager, mContext, mPlaylistCounter);
				aGotSetup = true;
			}
			break;
		case SONG:
			if (mSongLoader == null) {
				mSongCounter = new SongCounter(mEventBus);
				mSongLoader = new SongCountLoader(mManager, mContext, mSongCounter);
				aGotSetup = true;
			}
			break;
		}
		return aGotSetup;
	}
	
	/**
	 * Maps a content type to its counter; returns null for a type that setupLoader has not yet set
	 * up.
	 */
	protected AbstractContentCounter getCounter(Content pContent) {
		AbstractContentCounter aCounter = null;
		
		switch (pContent) {
		case ALBUM:
			aCounter = mAlbumCounter;
			break;
		case ARTIST:
			aCounter = mArtistCounter;
			break;
		case GENRE:
			aCounter = mGenreCounter;
			break;
		case PLAYLIST:
			aCounter = mPlaylistCounter;
			break;
		case SONG:
			aCounter = mSongCounter;
			break;
		}
		
		return aCounter;
	}
	
	/**
	 * AsyncTask base that passes its Integer result to the stored callback on the main thread in
	 * onPostExecute; subclasses supply doInBackground.
	 */
	abstract static class IntegerCallback extends AsyncTask<Void, Void, Integer> {
		
		protected Response<Integer> mCallback;
		
		public IntegerCallback(Response<Integer> pCallback) {
			mCallback = pCallback;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			mCallback.onSuccess(result);
		}
	}

	/**
	 * Example: the first requestTotal(ALBUM) creates the album pair and returns false without
	 * asking the counter; later calls return mAlbumCounter.isSetup().
	 */
	@Override
	public boolean requestTotal(Content pContent) {
		if (setupLoader(pContent)) {
			return false;
		}
		
		return getCounter(pContent).isSetup();
	}
}
