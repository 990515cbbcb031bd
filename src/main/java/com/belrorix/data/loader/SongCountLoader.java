/*
 * Counts music tracks on external and phone storage by querying the audio media table filtered on
 * the music flag. Each total goes to a SongLoadDelegate, which SongCounter implements.
 */
package com.belrorix.data.loader;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;

import com.belrorix.mediaplayer.LoaderIds;

public class SongCountLoader extends AbstractCountLoader {
	public SongCountLoader(LoaderManager pManager, Context pContext, final SongLoadDelegate pDelegate) {
		super(pManager, pContext, new Delegate() {
			@Override
			public void onPhoneTotal(int pTotal) {
				pDelegate.onPhoneSong(pTotal);
			}
			
			@Override
			public void onExternalTotal(int pTotal) {
				pDelegate.onExternalSong(pTotal);
			}
		});	
	}

	@Override
	protected LoaderIds getTargetID() {
		return LoaderIds.SONGS;
	}
	
	@Override
	protected Uri getExternalURI() {
		return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	}

	@Override
	protected Uri getPhoneURI() {
		return MediaStore.Audio.Media.getContentUri("phoneStorage");
	}
	
	@Override
	protected String getCountTarget() {
		return MediaStore.Audio.Media._ID;
	}
	
	@Override
	protected String getSelection() {
		// Bound to 1 by getSelectionArgs, so only rows whose IS_MUSIC column is 1 are counted. For
		// example, 120 audio rows of which 100 are flagged as music give a count of 100.
		return  MediaStore.Audio.Media.IS_MUSIC +" = ? ";
	}

	@Override
	protected String[] getSelectionArgs() {
		return new String[]{"1"};
	}
	
	public static interface SongLoadDelegate {
		public void onPhoneSong(int pTotal);
		public void onExternalSong(int pTotal);
	}
}
