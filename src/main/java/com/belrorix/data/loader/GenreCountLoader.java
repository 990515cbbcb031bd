/*
 * Counts genres in the media store's external and phone-storage genre tables. It turns the generic
 * total callbacks into GenreLoadDelegate calls, sending phone totals to onPhoneGenreLoad and
 * external totals to onExternalGenreLoad. Both loaders are started from the constructor.
 */
package com.belrorix.data.loader;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;

import com.belrorix.mediaplayer.LoaderIds;

public class GenreCountLoader extends AbstractCountLoader {
	public GenreCountLoader(LoaderManager pManager, Context pContext, final GenreLoadDelegate pDelegate) {	
		// The adapter is built inline because it must be passed to super before any field of this
		// class exists.
		super(pManager, pContext, new Delegate() {
			@Override
			public void onPhoneTotal(int pTotal) {
				pDelegate.onPhoneGenreLoad(pTotal);
			}
			
			@Override
			public void onExternalTotal(int pTotal) {
				pDelegate.onExternalGenreLoad(pTotal);
			}
		});
	}

	@Override
	protected LoaderIds getTargetID() {
		return LoaderIds.GENRE;
	}
	
	@Override
	protected Uri getExternalURI() {
		return MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
	}

	@Override
	protected Uri getPhoneURI() {
		return MediaStore.Audio.Genres.getContentUri("phoneStorage");
	}
	
	@Override
	protected String getCountTarget() {
		return MediaStore.Audio.Genres._ID;
	}
	
	public static interface GenreLoadDelegate {
		public void onPhoneGenreLoad(int pTotal);
		public void onExternalGenreLoad(int pTotal);
	}
}
