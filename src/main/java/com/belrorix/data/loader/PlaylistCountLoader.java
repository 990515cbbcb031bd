/*
 * Counts playlists in the media store's external and phone-storage playlist tables. It turns the
 * generic total callbacks into PlaylistLoadDelegate calls, sending phone totals to onPhonePlaylist
 * and external totals to onExternalPlaylist. Both loaders are started from the constructor.
 */
package com.belrorix.data.loader;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;

import com.belrorix.mediaplayer.LoaderIds;

public class PlaylistCountLoader extends AbstractCountLoader {	
	public PlaylistCountLoader(LoaderManager pManager, Context pContext, final PlaylistLoadDelegate pDelegate) {	
		// The adapter is built inline because it must be passed to super before any field of this
		// class exists.
		super(pManager, pContext, new Delegate() {
			@Override
			public void onPhoneTotal(int pTotal) {
				pDelegate.onPhonePlaylist(pTotal);
			}
			
			@Override
			public void onExternalTotal(int pTotal) {
				pDelegate.onExternalPlaylist(pTotal);
			}
		});	
	}

	@Override
	protected LoaderIds getTargetID() {
		return LoaderIds.PLAYLIST;
	}
	
	@Override
	protected Uri getExternalURI() {
		return MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
    }

	@Override
	protected Uri getPhoneURI() {
		return MediaStore.Audio.Playlists.getContentUri("phoneStorage");
	}
	
	@Override
	protected String getCountTarget() {
		return MediaStore.Audio.Playlists._ID;
	}
	
	public static interface PlaylistLoadDelegate {
		public void onPhonePlaylist(int pTotal);
		public void onExternalPlaylist(int pTotal);
	}
}
