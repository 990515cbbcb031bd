/*
 * Counts albums in the media store's external and phone-storage album tables. It turns the generic
 * total callbacks into AlbumLoadDelegate calls, sending phone totals to onPhoneAlbumLoad and
 * external totals to onExternalAlbumLoad. Both loaders are started from the constructor.
 */
package com.belrorix.data.loader;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;

import com.belrorix.mediaplayer.LoaderIds;

public class AlbumCountLoader extends AbstractCountLoader {
	public AlbumCountLoader(LoaderManager pManager, Context pContext, final AlbumLoadDelegate pDelegate) {	
		// The adapter is built inline because it must be passed to super before any field of this
		// class exists.
		super(pManager, pContext, new Delegate() {
			@Override
			public void onPhoneTotal(int pTotal) {
				pDelegate.onPhoneAlbumLoad(pTotal);
			}
			
			@Override
			public void onExternalTotal(int pTotal) {
				pDelegate.onExternalAlbumLoad(pTotal);
			}
		});
	}

	@Override
	protected LoaderIds getTargetID() {
		return LoaderIds.ALBUMS;
	}
	
	@Override
	protected Uri getExternalURI() {
		return MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
	}

	@Override
	protected Uri getPhoneURI() {
		return MediaStore.Audio.Albums.getContentUri("phoneStorage");
	}
	
	@Override
	protected String getCountTarget() {
		return MediaStore.Audio.Albums._ID;
	}
	
	public static interface AlbumLoadDelegate {
		public void onPhoneAlbumLoad(int pTotal);
		public void onExternalAlbumLoad(int pTotal);
	}
}
