/*
 * Counts video entries on external and phone storage from the video media table. No selection is
 * set, so every row is counted, and each total is forwarded through VideoCountDelegate.
 */
package com.belrorix.data.loader;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;

import com.belrorix.mediaplayer.LoaderIds;

public class VideoCountLoader extends AbstractCountLoader {	
	public VideoCountLoader(LoaderManager pManager, Context pContext, final VideoCountDelegate pDelegate) {	
		// The adapter renames the generic onPhoneTotal and onExternalTotal callbacks to the
		// video-specific ones. It is built inline because super must receive it before this
		// class's fields exist.
		super(pManager, pContext, new Delegate() {
			@Override
			public void onPhoneTotal(int pTotal) {
				pDelegate.onVideoPhoneTotal(pTotal);
			}
			
			@Override
			public void onExternalTotal(int pTotal) {
				pDelegate.onVideoExternalTotal(pTotal);
			}
		});	
	}

	@Override
	protected LoaderIds getTargetID() {
		return LoaderIds.VIDEO;
	}
	
	@Override
	protected Uri getExternalURI() {
		return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

	@Override
	protected Uri getPhoneURI() {
		return MediaStore.Video.Media.getContentUri("phoneStorage");
	}
	
	@Override
	protected String getCountTarget() {
		return MediaStore.Video.Media._ID;
	}
	
	public static interface VideoCountDelegate {
		public void onVideoPhoneTotal(int pTotal);
		public void onVideoExternalTotal(int pTotal);
	}
}
