/*
 * Counts artists in the media store's external and phone-storage artist tables. It turns the
 * generic total callbacks into ArtistLoadDelegate calls, sending phone totals to onPhoneArtist and
 * external totals to onExternalArtist. Both loaders are started from the constructor.
 */
package com.belrorix.data.loader;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;

import com.belrorix.mediaplayer.LoaderIds;

public class ArtistCountLoader extends AbstractCountLoader {
	public ArtistCountLoader(LoaderManager pManager, Context pContext, final ArtistLoadDelegate pDelegate) {	
		// The adapter is built inline because it must be passed to super before any field of this
		// class exists.
		super(pManager, pContext, new Delegate() {
			@Override
			public void onPhoneTotal(int pTotal) {
				pDelegate.onPhoneArtist(pTotal);
			}
			
			@Override
			public void onExternalTotal(int pTotal) {
				pDelegate.onExternalArtist(pTotal);
			}
		});
	}

	@Override
	protected LoaderIds getTargetID() {
		return LoaderIds.ARTIST;
	}
	
	@Override
	protected Uri getExternalURI() {
		return MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
    }

	@Override
	protected Uri getPhoneURI() {
		return MediaStore.Audio.Artists.getContentUri("phoneStorage");
	}
	
	@Override
	protected String getCountTarget() {
		return MediaStore.Audio.Artists._ID;
	}
	
	public static interface ArtistLoadDelegate {
		public void onPhoneArtist(int pTotal);
		public void onExternalArtist(int pTotal);
	}
}
